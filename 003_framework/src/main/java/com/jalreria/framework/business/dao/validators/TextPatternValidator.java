package com.jalreria.framework.business.dao.validators;

import com.jalreria.framework.business.CxfBaseBusiness;
import com.jalreria.framework.shared.exceptions.CxfMessageKeyException;

/**
 * Validator comparant la valeur a un pattern
 * 
 * 
 */
public class TextPatternValidator implements IValidator {

    /**
     * pattern is a java.util.regex expression matched against the whole value, not a substring
     * search.
     */
    private String pattern;
    private String failedMsgKey;

    /**
     * Initialisation
     * 
     * @param pattern (expression reguliere)
     * @param failedMsgKey (message a afficher si le test echoue)
     */
    public TextPatternValidator(String pattern, String failedMsgKey) {
        this.pattern = pattern;
        this.failedMsgKey = failedMsgKey;
    }

    /** {@inheritDoc} */
    @Override
    public void validate(Object value, CxfBaseBusiness< ? > objBusiness) throws CxfMessageKeyException {
        // Une valeur nulle est consideree comme un echec de la validation
        if (value == null) {
            // Null fails with the caller's message key, unlike ValuesListValidator where null
            // passes.
            throw new CxfMessageKeyException(this.failedMsgKey);
        }

        if (!(value instanceof String)) {
            throw new CxfMessageKeyException("validators.unsupported", "pattern");
        } else {

            String sValue = (String) value;

            // Si ne contient rien, pas besoin de le vérifier
            if (sValue.length() == 0) {
                // Empty string is accepted even when the pattern would reject it, so required-ness
                // must be checked elsewhere.
                return;
            }
            // String.matches recompiles the pattern on every call.
            if (!sValue.matches(pattern)) {
                throw new CxfMessageKeyException(failedMsgKey);
            }
        }
    }

}
