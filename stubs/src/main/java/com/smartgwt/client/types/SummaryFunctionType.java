// Stand-in for the SmartGWT class SummaryFunctionType.
package com.smartgwt.client.types;

public enum SummaryFunctionType {
    SUM
}
