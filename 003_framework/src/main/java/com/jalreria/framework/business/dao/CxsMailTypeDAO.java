/*
 * Extends CxfBaseDAO for CxsMailTypeInfo with operations that build HTML for mail types, templates
 * and actions, and that send mail, and every one of them can throw CxfException.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsMailTypeInfo;

import java.util.List;
import java.util.Map;

public interface CxsMailTypeDAO extends CxfBaseDAO<CxsMailTypeInfo>
{
	String getMailPreview(Integer mailTypeId, Integer langueId) throws CxfException;

   String getHTMLAction(String templateCode, String actionCode, String typePerso) throws CxfException;

   Map<String, String> getHTMLActions(String templateName) throws CxfException;

	/**
	 * Recipients arrive as a list of CxfCriteriaInfo rather than plain ids, and the template
	 * values come as a String-to-String map.
	 */
	String sendEmail(String html, List<CxfCriteriaInfo> idUtils, String codeTemplate, String codeAction, Map<String,String> templateParams) throws CxfException;
}
