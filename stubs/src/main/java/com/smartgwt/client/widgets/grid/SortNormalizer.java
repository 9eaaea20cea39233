// Stand-in for the SmartGWT class SortNormalizer.
package com.smartgwt.client.widgets.grid;

public interface SortNormalizer {
    Object normalize(ListGridRecord record, String fieldName);
}
