// Stand-in for the SmartGWT class DataChangedEvent.
package com.smartgwt.client.data.events;

import com.smartgwt.client.core.DataClass;

public class DataChangedEvent extends DataClass {


}
