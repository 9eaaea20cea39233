package com.jalreria.framework.server.utils;

import com.jalreria.framework.shared.exceptions.CxfException;

/**
 * Evaluates the functions that can appear in stored formulas; each method handles one function,
 * with arguments already parsed from the formula text.
 */
public interface IFormulaEvaluator {

	/**
	 * Interprétation de la formule uid('nomIncrement', 'prefix', nbpositions, 'suffix') <br>
	 * !!! Attention AUCUN retour à la ligne dans la formule (geré au niveau BD ) ...<br>
	 * fonction...('l'espace', 'autre l'espace'...)
	 * @param object
	 * @param fieldName nom de l'incrément
	 * @param prefix
	 * @param digits nombre de positions
	 * @param suffix
	 * @return Chaine construite via PATTERN : prefix"00000000000..."+incrementNb+suffix
	 */
	String evalIncrement(Object object, String fieldName, String prefix, int digits, String suffix) throws CxfException;

	/**
	 * Fonction = property('tableName', 'fieldName')
	 * @param object
	 * @param property
	 * @return
	 */
	String evalProperty(Object object, String property) throws CxfException;

	/**
	 * Fonction = app('CONTEXT')
	 * @param property
	 * @return
	 */
	String evalApp(String property);

	/**
	 * Fonction = MD5('fieldName')
	 * @param property
	 * @return
	 */
	String evalMD5(String property);

	/**
	 * Fonction = forEach('table.field', 'paramName', 'prefixParamInFormula', 'const')<br>
	 * <br>
	 * Exemple de formule : forEach('receptionLignes.dateExpiration', 'dateExpiration', 'CM.DATE_EXPIRATION', '<br>
	 * Dates de péremption : '); // Ceci génère dans le Blob joint le champ suivant :<br>
	 * <CM.DATE_EXPIRATION>Dates de péremption :<ul><li>{DATE_FORMAT(dateExpiration, 'dd.MM.yyyy')}</li></ul></CM.DATE_EXPIRATION><br>
	 * <br>
	 * Donc : sert à générer un bout de html concaténant la liste des dates de péremption de la création de mouvement par exemple<br>
	 * <br>
	 * @param objInfo
	 * @param listProperty = 'table.field' en mode forEach, soit chercher dans quelle field parcourir !
	 * @param elemName = 'paramName' nom de l'élément courant lors du parcours de table.field
	 * @param textBlock = 'CM.DATE_EXPIRATION' = bloc à évaluer, ici le blob HTML
	 * @return
	 */
	String evalForEach(Object objInfo, String listProperty, String elemName, String textBlock) throws CxfException;

	/**
	 * Fonction = uidParamFind(table, 'table.fieldsList - pour les conditions EGALES', const)<br>
	 * fieldsList doit contenir fields separés par ','.<br>
	 * Les champs sont recuperes de l'objet en cours.<br>
	 * Les valeurs doivent etres separees par ':'.<br>
	 * const peut etre vide.<br>
	 * Exemple :  uidParamFind('mouvFlux', ' fluxSortie : CodeFlux_REC ', null ) interprete =&gt; "{}"<br>
	 * "{findID: [{fluxSortie: 'CodeFlux_REC'}, ]}" 
	 * @param objInfo
	 * @param findProperty eg. mouvFlux
	 * @param condition eg. ' fluxSortie : CodeFlux_REC '
	 * @return uid() à inserer dans le BlOB
	 */
	String evalFind(Object objInfo, String findProperty, String condition) throws CxfException;

	/**
	 * Fonction = format('10', '0,00')<br>
	 * Renvoie par exemple la chaine de car : 10,00 !
	 * @param numericExpression l'expression mathematique à évaluer
	 * @param pattern
	 * @return la valeur formatée avec le pattern spécifié !
	 */
	String format(String numericExpression, String pattern);

	/**
	 * Renvoie la somme de l'expression du field, ou 0 si aucun element ne vérifie la condition
	 * @param object
	 * @param listProperty liste des conteneurs, par exemple : task1.task2.child
	 * @param childProperty expression évaluée pour chaque élément enfant
	 * @param condition optionnelle, condition que doit vérifier chaque élément enfant
	 * @return somme des expressions evaluees pour chaque élément de la liste enfant de l'objet évalué. 0, si aucun élément ne vérifie la condition associée à l'expression
	 * @throws CxfException
	 */
	Double evalChildSum(Object object, String listProperty, String childProperty, String condition) throws CxfException;

	/**
	 * Exemple evalChildCount(o, "formula", "formula.type : 'PARTIAL_FLOW_REC'") :<br>
	 * applicable donc à une flux de la liste de flux. Parcourt la liste affectée à cette instance de formule.
	 * @param object
	 * @param listProperty
	 * @param condition Chaîne optionnelle : une expression base de la condition comme dans find() : champ1.champ2.champ3 = valXxxxToIdentifyTheChidOfChilds
	 * @return 0 si aucune entree trouvee, sinon renvoie le nb de fils vérifiant la condition
	 */
	Integer evalChildCount(Object object, String listProperty, String condition) throws CxfException;

}
