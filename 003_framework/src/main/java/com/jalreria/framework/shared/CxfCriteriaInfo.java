/*
 * Represents one element of a query filter. It can be a comparison of a field against a typed
 * value, a connector such as and, or, not or a bracket, an EXISTS test around a subquery text, or
 * a set-membership test on a linked collection. Constructors and static factories fill one typed
 * value slot and set the type code, and they turn a missing value into an is null or is not null
 * test. Callers read the object back through isOperator, isSubquery, isLinkedObjectCriteria and
 * hasParameter, and through the getSQL methods, which map the operator name to SQL text and pick
 * which value slot to emit.
 */
package com.jalreria.framework.shared;

import com.jalreria.framework.shared.CxfSharedUtils.DataType;
import com.jalreria.framework.shared.exceptions.CxfException;

import java.io.Serializable;
import java.util.Date;

public class CxfCriteriaInfo implements Serializable
{
    private static final long serialVersionUID = 1L;
    /**
     * Field name given to connector entries; isOperator treats it, or a null field name, as the
     * mark of a connector.
     */
    private static final String OPERATOR_IDENTIFIER = "_";
    /**
     * Field name given to entries built by createExists and createNotExists; isSubquery tests for
     * it. It is two underscores, so it never equals OPERATOR_IDENTIFIER.
     */
    private static final String SUBQUERY_IDENTIFIER = "__";
    public static final String SUBQUERY_PARAM_IDENTIFIER = "PPP";

    /**
     * Shared connector entries built through the single-argument constructor, so isOperator is
     * true for each of them.
     */
    public static final CxfCriteriaInfo AND = new CxfCriteriaInfo("and");
    public static final CxfCriteriaInfo OR = new CxfCriteriaInfo("or");
    public static final CxfCriteriaInfo OPEN_BRACKET = new CxfCriteriaInfo("(");
    public static final CxfCriteriaInfo CLOSE_BRACKET = new CxfCriteriaInfo(")");
    public static final CxfCriteriaInfo NOT = new CxfCriteriaInfo("not");
    /**
     * Operator names held in the operator field; getSQLOperator maps them to SQL, and names ending
     * in Field mark a comparison against another field (see isFieldDependent).
     */
    public static final String OP_ISNULL = "isNull";
    public static final String OP_ISNOTNULL = "notNull";
    public static final String OP_NOT = "not";
    public static final String OP_EQUALS = "equals";
    public static final String OP_IEQUALS = "iEquals";
    public static final String OP_NOT_EQUALS = "notEqual";
    public static final String OP_INOT_EQUALS = "iNotEqual";
    public static final String OP_CONTAINS = "contains";
    public static final String OP_ICONTAINS = "iContains";
    public static final String OP_NOT_CONTAINS = "notContains";
    public static final String OP_INOT_CONTAINS = "iNotContains";
    public static final String OP_STARTS_WITH = "startsWith";
    public static final String OP_ISTARTS_WITH = "iStartsWith";
    public static final String OP_NOT_STARTS_WITH = "notStartsWith";
    public static final String OP_INOT_STARTS_WITH = "iNotStartsWith";
    public static final String OP_ENDS_WITH = "endsWith";
    public static final String OP_IENDS_WITH = "iEndsWith";
    public static final String OP_NOT_ENDS_WITH = "notEndsWith";
    public static final String OP_INOT_ENDS_WITH = "iNotEndsWith";
    public static final String OP_EXISTS = "exists";
    public static final String OP_NOT_EXISTS = "notExists";
    public static final String OP_IN_SET = "inSet";
    public static final String OP_NOT_IN_SET = "notInSet";
    public static final String OP_GREATER_THAN = "greaterThan";
    public static final String OP_GREATER_OR_EQUAL = "greaterOrEqual";
    public static final String OP_LESS_THAN = "lessThan";
    public static final String OP_LESS_OR_EQUAL = "lessOrEqual";
    public static final String OP_EQUALS_FIELD = "equalsField";
    public static final String OP_NOT_EQUALS_FIELD = "notEqualField";
    public static final String OP_GREATER_THAN_FIELD = "greaterThanField";
    public static final String OP_GREATER_OR_EQUAL_FIELD = "greaterOrEqualField";
    public static final String OP_LESS_THAN_FIELD = "lessThanField";
    public static final String OP_LESS_OR_EQUAL_FIELD = "lessOrEqualField";


    private String fieldName;
    private String operator;
    /**
     * Type code from DataType.asInt; decides which value slot getSQLValue returns and how
     * getSQLOperatorAndValue formats it.
     */
    private int type;
    /**
     * Each typed constructor fills only one of the four value slots; the others stay null.
     */
    private String value;
    private Integer intValue;
    private Date dateValue;
    private Double doubleValue;
    // only used for subqueries
    private String subquery;

    // constructors
    public CxfCriteriaInfo()
    {
        // Default type is STRING, so a bean built empty and filled through setters reads its value
        // from the value field.
        type = CxfSharedUtils.DataType.STRING.asInt();
    }
    
    public CxfCriteriaInfo(String fieldName, Integer intValue)
    {
        this(fieldName, OP_EQUALS, intValue);
    }
    
    public CxfCriteriaInfo(String fieldName, String strValue)
    {
        this(fieldName, OP_EQUALS, strValue);
    }
    
    public CxfCriteriaInfo(String fieldName, String operator, String value)
    {
        this.fieldName = fieldName;
        this.operator = operator;
        this.value = value;
        type = CxfSharedUtils.DataType.STRING.asInt();
        // An empty or blank string means there is nothing to compare, so equals, contains and
        // similar operators become isNull, while notEqual and iNotEqual become notNull. Example:
        // (name, contains, "  ") ends with the operator isNull. Every other operator, exists
        // included, is replaced this way, which is why the subquery factories reset the operator
        // afterwards.
        if(   (value == null || value.trim().length() == 0)
           && (OP_ISNOTNULL.equals(operator) == false)
          )
        {
            this.operator = (OP_NOT_EQUALS.equals(operator) || OP_INOT_EQUALS.equals(operator)) ? OP_ISNOTNULL : OP_ISNULL;
        }
    }

    public CxfCriteriaInfo(String fieldName, String operator, Integer intValue)
    {
        this.fieldName = fieldName;
        this.operator = operator;
        this.intValue = intValue;
        type = CxfSharedUtils.DataType.INTEGER.asInt();
        // A null Integer becomes a null test as for strings, and an explicit notNull is kept. Here
        // only notEqual, not iNotEqual, maps to notNull.
        if(   (intValue == null)
           && (OP_ISNOTNULL.equals(operator) == false)
          )
        {
            this.operator = OP_NOT_EQUALS.equals(operator) ? OP_ISNOTNULL : OP_ISNULL;
        }
    }

    public CxfCriteriaInfo(String fieldName, String operator, Date dateValue)
    {
        this.fieldName = fieldName;
        this.operator = operator;
        this.dateValue = dateValue;
        type = CxfSharedUtils.DataType.DATE.asInt();
        // Same null-to-null-test rule as the Integer constructor.
        if(   (dateValue == null)
           && (OP_ISNOTNULL.equals(operator) == false)
          )
        {
            this.operator = OP_NOT_EQUALS.equals(operator) ? OP_ISNOTNULL : OP_ISNULL;
        }
    }

    public CxfCriteriaInfo(String fieldName, String operator, Double doubleValue)
    {
        this.fieldName = fieldName;
        this.operator = operator;
        this.doubleValue = doubleValue;
        type = CxfSharedUtils.DataType.DOUBLE.asInt();
        // Same null-to-null-test rule as the Integer constructor.
        if(   (doubleValue == null)
           && (OP_ISNOTNULL.equals(operator) == false)
          )
        {
            this.operator = OP_NOT_EQUALS.equals(operator) ? OP_ISNOTNULL : OP_ISNULL;
        }
    }
 
    /**
     * Builds a connector entry: the connector text (and, or, a bracket, not) is stored as the
     * operator and fieldName is set to the connector mark.
     */
    public CxfCriteriaInfo(String operator)
    {
        this.fieldName = OPERATOR_IDENTIFIER;
        this.operator = operator;
        type = CxfSharedUtils.DataType.STRING.asInt();
    }

    /**
     * Copies every field, including subquery. dateValue is copied by reference, so both objects
     * share the same Date instance.
     */
    public void initFrom(CxfCriteriaInfo copyMe)
    {
        fieldName = copyMe.fieldName;
        operator = copyMe.operator;
        type = copyMe.type;
        value = copyMe.value;
        intValue = copyMe.intValue;
        dateValue = copyMe.dateValue;
        doubleValue = copyMe.doubleValue;
        subquery = copyMe.subquery;
    }
    
    // static construction methods
    public static CxfCriteriaInfo createEqual(String fieldName, String value)
    {
        return new CxfCriteriaInfo(fieldName, OP_EQUALS, value);
    }

    public static CxfCriteriaInfo createEqual(String fieldName, Integer value)
    {
        return new CxfCriteriaInfo(fieldName, OP_EQUALS, value);
    }


    /**
     * Dispatches on the runtime class of value. Float and Double both become a DOUBLE criterion
     * via doubleValue(). Any other type, such as Long, falls back to its String.valueOf text and
     * becomes a STRING criterion, which getSQLOperatorAndValue writes quoted.
     */
    public static CxfCriteriaInfo createEqual(String fieldName, Object value)
    {
        if(value instanceof String)
        {
            return new CxfCriteriaInfo(fieldName, OP_EQUALS, (String)value);
        }
        if(value instanceof Integer)
        {
            return new CxfCriteriaInfo(fieldName, OP_EQUALS, (Integer)value);
        }
        if(value instanceof Double || value instanceof Float)
        {
            return new CxfCriteriaInfo(fieldName, OP_EQUALS, ((Number)value).doubleValue());
        }
        if(value instanceof Date)
        {
            return new CxfCriteriaInfo(fieldName, OP_EQUALS, (Date)value);
        }
        return new CxfCriteriaInfo(fieldName, OP_EQUALS, String.valueOf(value));
    }

    public static CxfCriteriaInfo createNotEqual(String fieldName, String value)
    {
        return new CxfCriteriaInfo(fieldName, OP_NOT_EQUALS, value);
    }

    public static CxfCriteriaInfo createNotEqual(String fieldName, Integer value)
    {
        return new CxfCriteriaInfo(fieldName, OP_NOT_EQUALS, value);
    }
    
    public static CxfCriteriaInfo createIsVide(String fieldName)
    {
        // The empty string makes the constructor switch the operator to isNull, so it is set back
        // to equals here. The result compares the field with an empty string literal instead of
        // testing for null.
        CxfCriteriaInfo cxfCriteriaInfo = new CxfCriteriaInfo(fieldName, OP_EQUALS, "");
        cxfCriteriaInfo.setOperator(OP_EQUALS);
        return cxfCriteriaInfo;
    }

    public static CxfCriteriaInfo createIsNull(String fieldName)
    {
        return new CxfCriteriaInfo(fieldName, OP_ISNULL, (String)null);
    }

    public static CxfCriteriaInfo createIsNotNull(String fieldName)
    {
        return new CxfCriteriaInfo(fieldName, OP_ISNOTNULL, (String)null);
    }

    public static CxfCriteriaInfo createExists(String subquery)
    {
        // The constructor turns the null parameter into an isNull operator, so exists is put back
        // before the subquery text is attached.
        CxfCriteriaInfo subQueryCriteria = new CxfCriteriaInfo(SUBQUERY_IDENTIFIER, OP_EXISTS, (String)null);
        subQueryCriteria.operator = OP_EXISTS;
        subQueryCriteria.subquery = subquery;
        return subQueryCriteria;
    }
    
    public static CxfCriteriaInfo createExists(String subquery, String stringParam)
    {
        // The parameter is kept in its typed slot, so hasParameter reports true and getSQLValue
        // returns it. An empty string still makes the constructor rewrite the operator, which the
        // next line undoes.
        CxfCriteriaInfo subQueryCriteria = new CxfCriteriaInfo(SUBQUERY_IDENTIFIER, OP_EXISTS, stringParam);
        subQueryCriteria.operator = OP_EXISTS;
        subQueryCriteria.subquery = subquery;
        return subQueryCriteria;
    }
    
    public static CxfCriteriaInfo createExists(String subquery, Integer intParam)
    {
        CxfCriteriaInfo subQueryCriteria = new CxfCriteriaInfo(SUBQUERY_IDENTIFIER, OP_EXISTS, intParam);
        subQueryCriteria.operator = OP_EXISTS;
        subQueryCriteria.subquery = subquery;
        return subQueryCriteria;
    }
    
    public static CxfCriteriaInfo createExists(String subquery, Double doubleParam)
    {
        CxfCriteriaInfo subQueryCriteria = new CxfCriteriaInfo(SUBQUERY_IDENTIFIER, OP_EXISTS, doubleParam);
        subQueryCriteria.operator = OP_EXISTS;
        subQueryCriteria.subquery = subquery;
        return subQueryCriteria;
    }
    
    public static CxfCriteriaInfo createExists(String subquery, Date dateParam)
    {
        CxfCriteriaInfo subQueryCriteria = new CxfCriteriaInfo(SUBQUERY_IDENTIFIER, OP_EXISTS, dateParam);
        subQueryCriteria.operator = OP_EXISTS;
        subQueryCriteria.subquery = subquery;
        return subQueryCriteria;
    }
    
    public static CxfCriteriaInfo createNotExists(String subquery)
    {
        // As in createExists, the operator is restored after the constructor has rewritten it for
        // the null parameter.
        CxfCriteriaInfo subQueryCriteria = new CxfCriteriaInfo(SUBQUERY_IDENTIFIER, OP_NOT_EXISTS, (String)null);
        subQueryCriteria.operator = OP_NOT_EXISTS;
        subQueryCriteria.subquery = subquery;
        return subQueryCriteria;
    }
    
    public static CxfCriteriaInfo createNotExists(String subquery, String stringParam)
    {
        CxfCriteriaInfo subQueryCriteria = new CxfCriteriaInfo(SUBQUERY_IDENTIFIER, OP_NOT_EXISTS, stringParam);
        subQueryCriteria.operator = OP_NOT_EXISTS;
        subQueryCriteria.subquery = subquery;
        return subQueryCriteria;
    }
    
    public static CxfCriteriaInfo createNotExists(String subquery, Integer intParam)
    {
        CxfCriteriaInfo subQueryCriteria = new CxfCriteriaInfo(SUBQUERY_IDENTIFIER, OP_NOT_EXISTS, intParam);
        subQueryCriteria.operator = OP_NOT_EXISTS;
        subQueryCriteria.subquery = subquery;
        return subQueryCriteria;
    }
    
    public static CxfCriteriaInfo createNotExists(String subquery, Double doubleParam)
    {
        CxfCriteriaInfo subQueryCriteria = new CxfCriteriaInfo(SUBQUERY_IDENTIFIER, OP_NOT_EXISTS, doubleParam);
        subQueryCriteria.operator = OP_NOT_EXISTS;
        subQueryCriteria.subquery = subquery;
        return subQueryCriteria;
    }
    
    public static CxfCriteriaInfo createNotExists(String subquery, Date dateParam)
    {
        CxfCriteriaInfo subQueryCriteria = new CxfCriteriaInfo(SUBQUERY_IDENTIFIER, OP_NOT_EXISTS, dateParam);
        subQueryCriteria.operator = OP_NOT_EXISTS;
        subQueryCriteria.subquery = subquery;
        return subQueryCriteria;
    }
    
    public static CxfCriteriaInfo createStartsWith(String fieldName, String value)
    {
        return new CxfCriteriaInfo(fieldName, OP_STARTS_WITH, value);
    }
    
    public static CxfCriteriaInfo createContains(String fieldName, String value)
    {
        return new CxfCriteriaInfo(fieldName, OP_CONTAINS, value);
    }
    
    public static CxfCriteriaInfo createNotContains(String fieldName, String value)
    {
        return new CxfCriteriaInfo(fieldName, OP_NOT_CONTAINS, value);
    }
    
    public static CxfCriteriaInfo createEndsWith(String fieldName, String value)
    {
        return new CxfCriteriaInfo(fieldName, OP_ENDS_WITH, value);
    }
    
    /**
     * The int is boxed to Integer, so the id lands in intValue, where getAsLinkSQL reads it.
     */
    public static CxfCriteriaInfo createInSet(String fieldName, int value)
    {
        return new CxfCriteriaInfo(fieldName, OP_IN_SET, value);
    }
    
    public static CxfCriteriaInfo createNotInSet(String fieldName, int value)
    {
        return new CxfCriteriaInfo(fieldName, OP_NOT_IN_SET, value);
    }
    
    /**
     * A null value short-circuits to a null test whatever valueClass is: notNull is kept and every
     * other operator becomes isNull. Otherwise valueClass, not the runtime type of value, chooses
     * the cast, so a mismatched pair throws ClassCastException. Example: (price, greaterThan,
     * Float.class, 2.5f) gives a DOUBLE criterion holding 2.5.
     */
    public static CxfCriteriaInfo create(String fieldName, String operator, Class<?> valueClass, Object value)
        throws CxfException
    {
        if(value == null)
        {
            return OP_ISNOTNULL.equals(operator) ? createIsNotNull(fieldName) : createIsNull(fieldName);
        }
        if (valueClass.equals(String.class)) 
        {
            return new CxfCriteriaInfo(fieldName, operator, (String)value);
        } 
        else if (valueClass.equals(Integer.class)) 
        {
            return new CxfCriteriaInfo(fieldName, operator, (Integer)value);
        } 
        else if (valueClass.equals(Double.class) || valueClass.equals(Float.class)) 
        {
            double dv = ((Number)value).doubleValue();
            return new CxfCriteriaInfo(fieldName, operator, dv);
        } 
        else if (valueClass.equals(Date.class)) 
        {
            return new CxfCriteriaInfo(fieldName, operator, (Date)value);
        } 
        else
        {
            // Types other than String, Integer, Double, Float and Date are rejected here instead
            // of being turned into text as createEqual(Object) does.
            throw new CxfException("Unsupported valueClass in CxfCriteriaInfo.create");
        }
    }

    // used to allow for 'and', 'or', etc.
    public boolean isOperator()
    {
        // A null field name also counts as a connector, so a criterion built with the no-argument
        // constructor and no field name reads as one.
        if(this.fieldName == null || OPERATOR_IDENTIFIER.equals(this.fieldName))
            return true;
        return false;
    }
    
    public boolean isSubquery()
    {
        return (SUBQUERY_IDENTIFIER.equals(fieldName));
    }
    
    /**
     * True for inSet and notInSet entries that have a field name; these are the operators
     * getAsLinkSQL handles.
     */
    public boolean isLinkedObjectCriteria()
    {
        if(     (this.fieldName != null)
            &&  (OP_IN_SET.equals(this.operator) || OP_NOT_IN_SET.equals(this.operator))
        )
        {
            return true;
        }
        return false;
    }

    public boolean isFunction()
    {
        // Needs '(' somewhere, plus ')' and XXX past the first character; XXX is the same marker
        // getAsLinkSQL writes. Example: "upper(XXX.name)" qualifies and "name" does not.
        if(     (this.fieldName != null)
            &&  (this.fieldName.indexOf('(') >= 0)
            &&  (this.fieldName.indexOf(')') > 0)
            &&  (this.fieldName.indexOf("XXX") > 0)
        )
        {
            return true;
        }
        return false;
    }
    
    public boolean isFieldDependent()
    {
        // Relies on naming: every *Field operator constant ends in Field, so any operator added
        // with that suffix becomes field-dependent.
        if(   (this.operator != null)
           && (this.operator.endsWith("Field"))
          )
        {
            return true;
        }
        return false;
    }
    
    /**
     * The order of checks matters. A subquery entry answers by whether its typed slot holds a
     * value, before the exists and notExists tests further down can return false. For example,
     * createExists(q, 42) has a parameter and createExists(q) does not. Connectors, field
     * comparisons, linked-set tests, expressions and null tests have no bound parameter.
     */
    public boolean hasParameter()
    {
        if(isOperator()) 									return false;
        if(this.isFieldDependent())							return false;
        if(this.isSubquery()) 
        {
        	if(this.getSQLValue() != null)
        	{
        		return true;
        	}
        	else return false;
        }
        if (this.isLinkedObjectCriteria())				    return false;
        if(this.isValueAnExpression()) 						return false;
        if(OP_ISNULL.equals(this.operator)) 				return false;
        if(OP_ISNOTNULL.equals(this.operator)) 				return false;
        if(OP_EXISTS.equals(this.operator))					return false;
        if(OP_NOT_EXISTS.equals(this.operator))				return false;
        return true;
    }

    public String getSQLOperator()
    {
        // Pattern operators become like or not like only for STRING criteria. For DATE or
        // DATETIME, startsWith and endsWith become a lower and an upper bound (>= and <=). For
        // other types they reach no branch, and the raw operator name is returned at the end.
        if(DataType.STRING.equals(type))
        {
            if(OP_STARTS_WITH.equals(operator))            return "like";
            if(OP_ISTARTS_WITH.equals(operator))           return "like";
            if(OP_NOT_STARTS_WITH.equals(operator))        return "not like";
            if(OP_INOT_STARTS_WITH.equals(operator))       return "not like";
            if(OP_CONTAINS.equals(operator))               return "like";
            if(OP_ICONTAINS.equals(operator))              return "like";
            if(OP_NOT_CONTAINS.equals(operator))           return "not like";
            if(OP_INOT_CONTAINS.equals(operator))          return "not like";
            if(OP_ENDS_WITH.equals(operator))              return "like";
            if(OP_IENDS_WITH.equals(operator))             return "like";
            if(OP_NOT_ENDS_WITH.equals(operator))          return "not like";
            if(OP_INOT_ENDS_WITH.equals(operator))         return "not like";
        }
        else if(DataType.DATE.equals(type) || DataType.DATETIME.equals(type))
        {
            if(OP_STARTS_WITH.equals(operator))            return ">=";
            if(OP_ISTARTS_WITH.equals(operator))           return ">=";
            if(OP_ENDS_WITH.equals(operator))              return "<=";
            if(OP_IENDS_WITH.equals(operator))             return "<=";
        }
        // The case-insensitive i variants map to the same symbol as their plain forms; this method
        // adds no case folding.
        if ((OP_EQUALS.equals(operator))
                ||(OP_IEQUALS.equals(operator))
                ||(OP_EQUALS_FIELD.equals(operator))
           )
        {
            return "=";
        }
        if(OP_NOT_EQUALS.equals(operator)
           || OP_INOT_EQUALS.equals(operator)
           || OP_NOT_EQUALS_FIELD.equals(operator)
          )
        {
            return "<>";
        }
        if ((OP_GREATER_THAN.equals(operator))
            ||(OP_GREATER_THAN_FIELD.equals(operator))
           )
        {
            return ">";
        }
        if ((OP_GREATER_OR_EQUAL.equals(operator))
            ||(OP_GREATER_OR_EQUAL_FIELD.equals(operator))
           )
        {
            return ">=";
        }
        if ((OP_LESS_THAN.equals(operator))
            ||(OP_LESS_THAN_FIELD.equals(operator))
           )
        {
            return "<";
        }
        if ((OP_LESS_OR_EQUAL.equals(operator))
            ||(OP_LESS_OR_EQUAL_FIELD.equals(operator))
           )
        {
            return "<=";
        }
        if(OP_ISNULL.equals(operator))
        {
            return "is null";
        }
        if(OP_ISNOTNULL.equals(operator))
        {
            return "is not null";
        }
        // inSet and notInSet share the EXISTS keywords with the subquery operators; getAsLinkSQL
        // builds the subselect for them.
        if ((OP_EXISTS.equals(operator))
              ||(OP_IN_SET.equals(operator))
           )
        {
          return "EXISTS";
        }
        if ((OP_NOT_EXISTS.equals(operator))
            ||(OP_NOT_IN_SET.equals(operator))
           )
        {
         return "NOT EXISTS";
        }
        // Unknown operators, including connector text such as and or (, pass through unchanged.
        return operator;
    }
    
    public Object getSQLValue()
    {
    	// For field comparisons the value text is returned whatever the type code.
    	if(isFieldDependent())
    	{
    		return value;
    	}
        if(DataType.STRING.equals(type))
        {
            return value;
        }
        if(DataType.INTEGER.equals(type))
        {
            return intValue;
        }
        if(DataType.DATE.equals(type) || DataType.DATETIME.equals(type))
        {
            return dateValue;
        }
        if(DataType.DOUBLE.equals(type))
        {
            return doubleValue;
        }
        // An unrecognised type code yields null.
        return null;
    }

    public String getSQLOperatorAndValue()
    {
        // Writes the value into the text instead of binding it. Example: contains with O'Brien
        // gives like '%O''Brien%', and greaterThan on the integer 5 gives > 5.
        StringBuilder sbJPQL = new StringBuilder();
        sbJPQL.append(getSQLOperator());
        if(isValueAString())
        {
            // quotes are doubled so the value stays inside the string literal
            String escapedValue = String.valueOf(getSQLValue()).replace("'", "''");
            sbJPQL.append(" '");
            // Wildcards go outside the escaped text. Operator names are matched with
            // equalsIgnoreCase here, while getSQLOperator compares them exactly.
            if(OP_STARTS_WITH.equalsIgnoreCase(getOperator())
               || OP_ISTARTS_WITH.equalsIgnoreCase(getOperator())
               || OP_NOT_STARTS_WITH.equalsIgnoreCase(getOperator())
               || OP_INOT_STARTS_WITH.equalsIgnoreCase(getOperator())
              )
            {
                sbJPQL.append(escapedValue).append("%");
            }
            else if(OP_CONTAINS.equalsIgnoreCase(getOperator())
                    || OP_ICONTAINS.equalsIgnoreCase(getOperator())
                    || OP_NOT_CONTAINS.equalsIgnoreCase(getOperator())
                    || OP_INOT_CONTAINS.equalsIgnoreCase(getOperator())
                   )
            {
                sbJPQL.append("%").append(escapedValue).append("%");
            }
            else if(OP_ENDS_WITH.equalsIgnoreCase(getOperator())
                    || OP_IENDS_WITH.equalsIgnoreCase(getOperator())
                    || OP_NOT_ENDS_WITH.equalsIgnoreCase(getOperator())
                    || OP_INOT_ENDS_WITH.equalsIgnoreCase(getOperator())
                   )
            {
                sbJPQL.append("%").append(escapedValue);
            }
            else
            {
                sbJPQL.append(escapedValue);
            }
            sbJPQL.append("'");
        }
        else if(isValueADate() && getSQLValue() != null)
        {
            // a date is written as a JDBC timestamp literal, as the business base writes it
            sbJPQL.append(" {ts '").append(new java.sql.Timestamp(((Date)getSQLValue()).getTime())).append("'}");
        }
        else
        {
            // Integers and doubles are printed through their toString.
            sbJPQL.append(" ").append(getSQLValue());
        }
        return sbJPQL.toString();
    }
    
    public String getAsLinkSQL(String linkType)
    {
        // Builds an EXISTS or NOT EXISTS subselect over the collection path XXX.fieldName that
        // matches the element whose id equals intValue. Example: inSet on roles with 7 gives
        // EXISTS (Select lf from IN(XXX.roles) lf where lf.id=7). Returns null for any other
        // operator.
        StringBuffer sb = new StringBuffer();
        if(OP_IN_SET.equals(operator))
        {
        	sb.append("EXISTS");
        }
        else if(OP_NOT_IN_SET.equals(operator))
        {
        	sb.append("NOT EXISTS");
        }
        else
        {
        	return null;
        }
        sb.append(" (Select lf from IN(XXX.");
        sb.append(fieldName);
        sb.append(") lf where lf.id=");
        sb.append(intValue);
        sb.append(")");
        return sb.toString();
    }
    
    public String getSubQuerySQL()
    {
        // Wraps the stored subquery text unchanged in EXISTS (...) or NOT EXISTS (...). For
        // example, the subquery select x from X x with exists gives EXISTS (select x from X x).
        // Returns null for any other operator.
        StringBuffer sb = new StringBuffer();
        if(OP_EXISTS.equals(operator))
        {
        	sb.append("EXISTS");
        }
        else if(OP_NOT_EXISTS.equals(operator))
        {
        	sb.append("NOT EXISTS");
        }
        else
        {
        	return null;
        }
        sb.append(" (").append(this.subquery).append(")");
        return sb.toString();
    }
    
    public boolean isValueAnExpression()
    {
        // An expression is a STRING value containing both '(' and XXX anywhere, e.g.
        // lower(XXX.code); hasParameter then reports no bound parameter.
        if(    DataType.STRING.equals(type) == false
            || value == null
            || value.indexOf('(') == -1
            || value.indexOf("XXX") == -1
          )
        {
            return false;
        }
        else
        {
            return true;
        }
    }
    
    public boolean isValueADate()
    {
        // DATETIME counts as a date too, matching getSQLOperator and getSQLValue.
        if(    DataType.DATE.equals(type) || DataType.DATETIME.equals(type))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean isValueAString()
    {
        return DataType.STRING.equals(type);
    }

    public boolean isValueAnInteger()
    {
        return DataType.INTEGER.equals(type);
    }

    public boolean isValueADouble()
    {
        return DataType.DOUBLE.equals(type);
    }

    public String getFieldName()
    {
        return fieldName;
    }

    public void setFieldName(String fieldName)
    {
        this.fieldName = fieldName;
    }

    public String getOperator()
    {
        return operator;
    }

    public void setOperator(String operator)
    {
        // Sets the operator as given and skips the null-value rewrite that the constructors apply;
        // createIsVide relies on this.
        this.operator = operator;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        // Changing the type code changes which value slot getSQLValue reads; it does not move the
        // stored value.
        this.type = type;
    }
}
