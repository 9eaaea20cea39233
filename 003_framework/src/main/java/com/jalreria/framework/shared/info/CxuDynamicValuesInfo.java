package com.jalreria.framework.shared.info;

import com.jalreria.framework.shared.CxfSharedUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Tableau associatif de CxuDynamicValue accessibles par le nom du champ (Field Name)
 */
public class CxuDynamicValuesInfo implements Serializable
{
    private static final long		serialVersionUID	= 1L;

    /**
     * Valeurs dynamiques avec leur type de valeur
     */
    private Map<String, CxuDynamicValue> fields = new HashMap<String, CxuDynamicValue>();

    /**
     * Constructeur par défaut
     */
    public CxuDynamicValuesInfo()
    {
    }

    /**
     * Each set overload replaces any earlier value stored under the same field name; a null name
     * is accepted as a key by the HashMap.
     */
    public void set( String fieldName, String value )
    {
        fields.put( fieldName, new CxuDynamicValue( value ) );
    }

    public void set( String fieldName, Integer value )
    {
        fields.put( fieldName, new CxuDynamicValue( value ) );
    }

    public void set( String fieldName, Double value )
    {
        fields.put( fieldName, new CxuDynamicValue( value ) );
    }

    public void set( String fieldName, Date value )
    {
        fields.put( fieldName, new CxuDynamicValue( value ) );
    }

    /**
     * Dispatches on a CxfSharedUtils.DataType code; DATE and DATETIME both end up as a Date value.
     * Any other code, including null, leaves the map unchanged, and a value of the wrong class
     * throws ClassCastException.
     */
    public void set( String fieldName, Integer type, Object value )
    {
        if ( CxfSharedUtils.DataType.STRING.equals( type ) )
        {
            set( fieldName, (String)value );
        }
        else if ( CxfSharedUtils.DataType.INTEGER.equals( type ) )
        {
            set( fieldName, (Integer)value );
        }
        else if ( CxfSharedUtils.DataType.DOUBLE.equals( type ) )
        {
            set( fieldName, (Double)value );
        }
        else if ( CxfSharedUtils.DataType.DATE.equals( type ) )
        {
            set( fieldName, (Date)value );
        }
        else if ( CxfSharedUtils.DataType.DATETIME.equals( type ) )
        {
            set( fieldName, (Date)value );
        }
    }

    public void set( String fieldName, CxuDynamicValue value )
    {
        fields.put( fieldName, value );
    }

    /**
     * Returns null both for an unknown field and for a field whose stored value is null; use
     * hasFieldName to tell them apart. A field stored with a null CxuDynamicValue throws
     * NullPointerException here.
     */
    public Object get( String fieldName )
    {
        if ( !fields.containsKey( fieldName ) )
        {
            return null;
        }
        return fields.get( fieldName ).getValue();
    }

    public CxuDynamicValue getDynamicValue( String fieldName )
    {
        return fields.get( fieldName );
    }


    public boolean hasFieldName( String fieldName )
    {
        return fields.containsKey( fieldName );
    }

    /**
     * Indique si le fieldName existe et contient la même donnée (fieldValue). Si la valeur existante et le fieldValue sont tous deux nuls, la méthode retourne vrai.
     * @param fieldName
     * @param fieldValue
     * @return
     */
    public boolean equalsFieldName( String fieldName, CxuDynamicValue fieldValue )
    {
        // An absent field is never equal, even when fieldValue is null.
        if ( !fields.containsKey( fieldName ) )
        {
            return false;
        }
        CxuDynamicValue myValue = fields.get( fieldName );
        // A field present with a null CxuDynamicValue matches only a null fieldValue.
        if ( myValue != null )
        {
            return myValue.equals( fieldValue );
        }
        else if ( fieldValue == null )
        {
            return true;
        }
        return false;
    }

    public void removeFieldName( String fieldName )
    {
        fields.remove( fieldName );
    }

    /**
     * The returned set is the live key view, so removing from it removes fields here.
     */
    public Set<String> getFieldNames()
    {
        return fields.keySet();
    }

    /**
     * retourner le nombre de champs existants
     */
    public int size()
    {
        return fields.size();
    }

    /**
     * Field order follows HashMap iteration and is not stable, e.g. "a=1; b=x; " with a trailing
     * separator.
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        for ( String key : fields.keySet() )
        {
            sb.append( key );
            sb.append( "=" );
            sb.append( fields.get( key ).getValue() );
            sb.append( "; " );
        }
        return sb.toString();
    }

    /**
     * set the value.
     * 
     * @param fieldName
     * @param valueClass
     *            Class String ou Integer ou Double ou Date
     * @param value
     *            le type n'est pas contrôlé, l'appelant doit bien valider la valeur (instanceOf())
     */
    public void set( String fieldName, Class<?> valueClass, Object value )
    {
        // Integer and Double accept any Number and convert it, so a Long 5 becomes Integer 5 and
        // 7.9 becomes 7 for Integer. An unlisted class leaves the map unchanged; a null value for
        // Integer or Double throws NullPointerException.
        if ( valueClass.equals( String.class ) )
        {
            set( fieldName, (String)value );
            return;
        }
        if ( valueClass.equals( Integer.class ) )
        {
            set( fieldName, ((Number)value).intValue() );
            return;
        }
        if ( valueClass.equals( Double.class ) )
        {
            set( fieldName, ((Number)value).doubleValue() );
            return;
        }
        if ( valueClass.equals( Date.class ) )
        {
            set( fieldName, (Date)value );
            return;
        }
    }

    /**
     * Retourner un tableau de fieldName typé.
     * 
     * @return the typeMap or null if there isn't fields
     */
    public Map<String, String> getTypeMap()
    {
        // Empty yields null rather than an empty map, so callers must check for null.
        if ( fields.size() == 0 )
        {
            return null;
        }
        Map<String, String> result = new HashMap<String, String>();
        for ( String fieldName : fields.keySet() )
        {
            // Each type is stored as its string form, e.g. a type 3 becomes "3".
            result.put( fieldName, String.valueOf( fields.get( fieldName ).getType() ) );
        }
        return result;
    }
}
