// Stand-in for the SmartGWT class ValueIconMapper.
package com.smartgwt.client.widgets.form;

public interface ValueIconMapper {
    String getValueIcon(Object value);
}
