/*
 * Serves documents attached to parent objects, mapping between the client-side CxuDocumentInfo and
 * the business-side CxsDocumentObjectInfo, whose nested document holds type, title and file name.
 * List and detail conversions both use the same flat copy in toObjDTO. add, remove and
 * addDocsJoints each build their own CxsDocumentObjectBusiness over a new business context and
 * pass it the client DTO unconverted.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.CxsDocumentObjectBusiness;
import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.business.info.CxsDocumentObjectInfo;
import com.jalreria.framework.client.business.CxuDocumentService;
import com.jalreria.framework.shared.CxfConversationStatus;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxuDocumentInfo;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class CxuDocumentServiceImpl extends
CxfBaseServletDTO<CxuDocumentInfo, CxsDocumentObjectInfo>
implements CxuDocumentService {

	protected static Logger logger=Logger.getLogger(CxuDocumentServiceImpl.class);

	public CxuDocumentServiceImpl(){
		super(CxuDocumentInfo.class, CxsDocumentObjectInfo.class);
	}

	@Override
	protected CxfBaseDAO<CxsDocumentObjectInfo> getBusiness() {
		// Creates a new business over a new context on every call instead of taking one from the
		// facade.
		return  new CxsDocumentObjectBusiness(getNewBusinessContext());
	}


	@Override
	protected CxuDocumentInfo convertForList(CxsDocumentObjectInfo objInfo) throws CxfException {
		return toObjDTO(objInfo);
	}

	@Override
	protected CxuDocumentInfo convertForDetail(CxsDocumentObjectInfo objInfo) throws CxfException {
		return toObjDTO(objInfo);
	}


	@Override
	protected CxuDocumentInfo toObjDTO(CxsDocumentObjectInfo objInfo) {
		// Type, title and file name come from the nested document, so objInfo must carry a
		// non-null CxsDocument or this throws NullPointerException.
		CxuDocumentInfo objDTO=new CxuDocumentInfo();
		objDTO.setId(objInfo.getId());
		objDTO.setCreatedBy(objInfo.getCreatedBy());
		objDTO.setCreatedDate(objInfo.getCreatedDate());
		objDTO.setParentId(objInfo.getParentId());
		objDTO.setParentType(objInfo.getParentType());
		objDTO.setCxsDocumentType(objInfo.getCxsDocument().getCxsDocumentType());
		objDTO.setTitle(objInfo.getCxsDocument().getTitle());
		objDTO.setFileName(objInfo.getCxsDocument().getFileName());
		return objDTO;
	}

	@Override
	protected CxsDocumentObjectInfo toObjInfo(CxuDocumentInfo objDTO) {
		CxsDocumentObjectInfo objInfo = new CxsDocumentObjectInfo();
		objInfo.setId(objDTO.getId());
		objInfo.setCreatedBy(objDTO.getCreatedBy());
		objInfo.setCreatedDate(objDTO.getCreatedDate());
		objInfo.setParentId(objDTO.getParentId());
		objInfo.setParentType(objDTO.getParentType());
		// Only the document type goes into the nested document; title and file name stay as the
		// new info object has them.
		objInfo.getCxsDocument().setCxsDocumentType(objDTO.getCxsDocumentType());
		return objInfo;
	}

	@Override
	public CxuDocumentInfo add(CxuDocumentInfo objDTO, @SuppressWarnings("unused") Map<String, String> searchFilter, @SuppressWarnings("unused") CxfConversationStatus conversationStatus) throws CxfException {
		
		if (logger.isDebugEnabled()) logger.debug("[add]");

		// The filter and conversation status are ignored, and the info the business returns is
		// mapped back with toObjDTO.
		CxsDocumentObjectInfo docInfo = (new CxsDocumentObjectBusiness(getNewBusinessContext())).add(objDTO);

		return toObjDTO(docInfo);
	}
	
	@Override
	public void remove(CxuDocumentInfo objDTO,
			@SuppressWarnings("unused") Map<String, String> searchFilter,
			@SuppressWarnings("unused") CxfConversationStatus conversationStatus) throws CxfException {
		
		// As in add, the DTO goes to a new business without conversion and the filter and status
		// are not used.
		if (logger.isDebugEnabled()) logger.debug("[remove]");
		
		(new CxsDocumentObjectBusiness(getNewBusinessContext())).remove(objDTO);
		
	}

	@Override
	public void addDocsJoints(CxuDocumentInfo fileInfo, List<Integer> listIds) throws CxfException {
		
		// fileInfo and listIds are passed through to a new business; nothing is returned.
		if (logger.isDebugEnabled()) logger.debug("[addDocsJoints]");
		
		(new CxsDocumentObjectBusiness(getNewBusinessContext())).addDocsJoints(fileInfo, listIds);
	}


}
