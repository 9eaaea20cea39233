/*
 * Checks a value against allowed entries given as one comma-separated string, which the
 * constructor splits and trims into a list that validate consults. Null passes; a String must
 * equal an entry exactly, an Integer is read as a position, and any other type raises an
 * unsupported-type key.
 */
package com.jalreria.framework.business.dao.validators;

import com.jalreria.framework.business.CxfBaseBusiness;
import com.jalreria.framework.shared.exceptions.CxfMessageKeyException;

import java.util.ArrayList;
import java.util.List;

/**
 * Validator verifiant que la valeur est parmis une liste
 * 
 * 
 */
public class ValuesListValidator implements IValidator {

    private List<String> values = new ArrayList<>();

    /**
     * Initialisation
     * 
     * @param valuesList (valeurs separees par des virgules)
     */
    public ValuesListValidator(String valuesList) {
        // Splitting "A, B" gives entries "A" and "B" after trimming; an empty input still gives
        // one empty entry.
        String[] strValues = valuesList.split(",");
        for (String strValue : strValues) {
            values.add(strValue.trim());
        }
    }

    /** {@inheritDoc} */
    @Override
    public void validate(Object value, CxfBaseBusiness< ? > objBusiness) throws CxfMessageKeyException {

        if (value == null) {
            return;
        }

        if (value instanceof String) {
            String sValue = (String) value;
            if (!values.contains(sValue)) {
                throw new CxfMessageKeyException("validators.failed.valuesList");
            }
        } else if (value instanceof Integer) {
            Integer iValue = (Integer) value;
            // Only the upper bound is compared: with three entries, 2 passes and 3 fails.
            if (iValue >= values.size()) {
                throw new CxfMessageKeyException("validators.failed.valuesList");
            }

        } else {
            throw new CxfMessageKeyException("validators.unsupported", "valuesList");
        }
    }

}
