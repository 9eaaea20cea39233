// Stand-in for the SmartGWT class OperatorId.
package com.smartgwt.client.types;

public enum OperatorId {
    AND("and"),
    BETWEEN("between"),
    BETWEEN_INCLUSIVE("betweenInclusive"),
    CONTAINS("contains"),
    EQUALS("equals"),
    GREATER_OR_EQUAL("greaterOrEqual"),
    GREATER_THAN("greaterThan"),
    ICONTAINS("iContains"),
    IENDS_WITH("iEndsWith"),
    IEQUALS("iEquals"),
    ISTARTS_WITH("iStartsWith"),
    IS_NULL("isNull"),
    LESS_OR_EQUAL("lessOrEqual"),
    LESS_THAN("lessThan"),
    NOT("not"),
    NOT_EQUAL("notEqual"),
    NOT_NULL("notNull"),
    OR("or"),
    STARTS_WITH("startsWith");

    private final String value;

    OperatorId(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
