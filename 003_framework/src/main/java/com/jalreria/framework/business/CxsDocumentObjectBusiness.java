/*
 * Manages links between business objects (a parentType name plus a parentId) and stored documents,
 * where one CxsDocumentInfo row and its file on disk can be shared by many links. add reads an
 * uploaded file from a per-type folder under the document directory and derives an identifier from
 * its content. It then either reuses a matching document of the same group, or persists a new one
 * and renames the file to "<id>.<extension>". doBeforeDelete drops a document row and its file
 * only when no other link still points at them. Each public mutator runs inside
 * beginTransaction/commitTransaction and, on any exception, rolls back and converts it to
 * CxfException.
 */
package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsDocumentObjectDAO;
import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.business.info.CxsDocumentInfo;
import com.jalreria.framework.business.info.CxsDocumentObjectInfo;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.utils.CxfJavaUtils;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsDocumentTypeInfo;
import com.jalreria.framework.shared.info.CxuDocumentInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

/**
 * The Class CxsDocumentObjectBusiness.
 */
public class CxsDocumentObjectBusiness extends CxfBaseBusiness<CxsDocumentObjectInfo> implements CxsDocumentObjectDAO {

	/** The logger. */
	protected static Logger logger = Logger.getLogger(CxsDocumentObjectBusiness.class);

	/**
	 * Instantiates a new cxs document object business.
	 * 
	 * @param context the business context
	 */
	public CxsDocumentObjectBusiness(CxfBusinessContext context) {
		super(context, CxsDocumentObjectInfo.class);
	}

	/**
	 * {@inheritDoc} ajout du champs en dur titre
	 */
	@Override
	protected String[] doGetOrderByFields(String orderBy) {
		if (logger.isDebugEnabled()) {
			logger.debug("[doGetOrderByFields]");
		}
		// Fields naming title or cxsDocumentType belong to the linked document, so they get the
		// "cxsDocument." prefix; a list naming neither goes to the base class untouched. Example:
		// "title desc,cxsDocumentType,parentId" yields "cxsDocument.title desc",
		// "cxsDocument.cxsDocumentType", "parentId".
		if (orderBy.indexOf("title") == -1 && orderBy.indexOf("cxsDocumentType") == -1)
			return (super.doGetOrderByFields(orderBy));
		List<String> result = new ArrayList<String>();
		String[] arrOrderBy = orderBy.split(",");
		for (String property : arrOrderBy) {
			if (property.startsWith("title")) {
				// The rest after "title" is trimmed and re-joined with one space, so a bare
				// "title" gives "cxsDocument.title" with no trailing blank.
				String suffix = property.substring("title".length()).trim();
				if (suffix.length() > 0)
					suffix = " " + suffix;
				result.add("cxsDocument.title" + suffix);
			} else if (property.startsWith("cxsDocumentType")) {
				result.add("cxsDocument." + property);
			} else {
				result.add(property);
			}
		}
		return (result.toArray(new String[result.size()]));
	}

	/**
	 * Canonicalises dirName + fileName and throws CxfException unless the result lies inside the
	 * canonical document directory, which is "." when null or empty. dirName is concatenated
	 * directly, so it must end with a separator. Example: base "/data/docs", dirName
	 * "/data/docs/client/", fileName "a.pdf" passes; "../../x" resolves outside and throws. An
	 * IOException is rethrown as CxfException with its message.
	 */
	private File getDocumentFile(String dirName, String fileName) throws CxfException {
		String baseDir = this.getDirectories().getDocumentDirectory();
		try {
			File base = new File(baseDir == null || baseDir.length() == 0 ? "." : baseDir).getCanonicalFile();
			File file = new File(dirName + fileName).getCanonicalFile();
			String basePath = base.getPath();
			// The trailing separator stops a sibling such as "/data/docs2" from passing the prefix
			// test for "/data/docs".
			if (!basePath.endsWith(File.separator))
				basePath += File.separator;
			if (!file.getPath().startsWith(basePath))
				throw (new CxfException("Invalid document path: " + fileName));
			return (file);
		} catch (IOException ex) {
			throw (new CxfException(ex.getMessage()));
		}
	}

	/**
	 * Returns the links of one object, matching both parentType and parentId.
	 */
	public List<CxsDocumentObjectInfo> getListForParent(String parentType, Integer parentId) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[getListForParent]");
		}

		CxfCriteriaBuilder criteria = new CxfCriteriaBuilder();

		criteria.equal("parentType", parentType);
		criteria.and();
		criteria.equal("parentId", parentId);

		return (this.getList(criteria));
	}

	/**
	 * A null link does nothing. The link is detached from its document, and the remaining links to
	 * that document are counted, excluding this link's id. At zero, the stored file is deleted and
	 * the document row removed, so a shared document survives until its last link goes.
	 */
	@Override
	protected void doBeforeDelete(CxsDocumentObjectInfo objInfo) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[doBeforeDelete]");
		}
		if (objInfo == null)
			return;
		CxsDocumentInfo docInfo = objInfo.getCxsDocument();
		objInfo.setCxsDocument(null);
		Query docQuery = this
				.getEM()
				.createQuery(
						"select count(obj) from CxsDocumentObjectInfo obj where obj.id<>:id and obj.cxsDocument.id=:docid");
		docQuery.setParameter("id", objInfo.getId());
		docQuery.setParameter("docid", docInfo.getId());
		long cnt = ((Number) docQuery.getSingleResult()).intValue();
		if (cnt == 0) {
			// no more use delete both
			String dirName = this.getDirectories().getDocumentDirectory();
			// The folder is the lowercased parentType without a trailing "info", e.g. "ClientInfo"
			// gives "client/"; add builds the same folder.
			if (objInfo.getParentType().toLowerCase().endsWith("info"))
				dirName += objInfo.getParentType().toLowerCase().substring(0, objInfo.getParentType().length() - 4) + "/";
			else
				dirName += objInfo.getParentType().toLowerCase() + "/";
			this.getDocumentFile(dirName, docInfo.getFileName()).delete();
			this.getEM().remove(docInfo);
		}
	}

	/**
	 * Links the uploaded file named in data to one object. Its content becomes an identifier
	 * through CxfJavaUtils.encrypt, and linking the same content twice to the same object is
	 * refused with the translated "documentObject.alreadyLinked" message.
	 */
	public CxsDocumentObjectInfo add(CxuDocumentInfo data) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[add]");
		}
		try {
			this.beginTransaction();
			CxsDocumentObjectInfo docObjectInfo = new CxsDocumentObjectInfo();
			docObjectInfo.setParentId(data.getParentId());
			docObjectInfo.setParentType(data.getParentType());

			String tempDirName = this.getDirectories().getDocumentDirectory();
			if (data.getParentType().toLowerCase().endsWith("info"))
				tempDirName += data.getParentType().toLowerCase().substring(0, data.getParentType().length() - 4) + "/";
			else
				tempDirName += data.getParentType().toLowerCase() + "/";

			String tempFileName = this.getDocumentFile(tempDirName, data.getFileName()).getPath();
			String content = CxfJavaUtils.getFileContentAsString(tempFileName);
			String md5Key = CxfJavaUtils.encrypt(content);

			// test if document is already linked to object
			Query docQuery = this
					.getEM()
					.createQuery(
							"select count(obj) from CxsDocumentObjectInfo obj where obj.parentId=:parentId and obj.parentType=:parentType and obj.cxsDocument.identifier=:identifier");
			docQuery.setParameter("parentId", data.getParentId());
			docQuery.setParameter("parentType", data.getParentType());
			docQuery.setParameter("identifier", md5Key);
			long cnt = ((Number) docQuery.getSingleResult()).intValue();
			if (cnt > 0) {
				// document is already linked to object
				throw (new CxfException(this.getTraduct().getString("documentObject.alreadyLinked")));
			}

			// get doc file if exist
			docQuery = this
					.getEM()
					.createQuery(
							"select obj from CxsDocumentInfo obj where obj.identifier=:identifier and obj.group=:group");
			// Documents are shared only within a group, the parentType, so equal content under
			// another type gets its own row and file; setMaxResults(1) lets getSingleResult return
			// one row when several match.
			docQuery.setParameter("identifier", md5Key);
			docQuery.setParameter("group", data.getParentType());
			docQuery.setMaxResults(1);
			CxsDocumentInfo docInfo;
			try {
				docInfo = (CxsDocumentInfo) docQuery.getSingleResult();
				docObjectInfo.setCxsDocument(docInfo);
				// On reuse the upload is deleted unless it is the stored file itself, which is the
				// case when addFileToObjects passes back the stored name.
				if (!data.getFileName().equals(docInfo.getFileName()) || !data.getParentType().equals(docInfo.getGroup())) {
					// delete uploaded file
					new File(tempFileName).delete();
				}
			} catch (NoResultException ex) {
				// create doc file + doc's row
				docInfo = new CxsDocumentInfo();
				if (data.getTitle().length() > 150)
					docInfo.setTitle(data.getTitle().substring(0, 150));
				else
					docInfo.setTitle(data.getTitle());
				docInfo.setCxsDocumentType(data.getCxsDocumentType());
				docInfo.setGroup(data.getParentType());
				docInfo.setIdentifier(md5Key);
				docInfo.setFileName(data.getFileName());
				Date serverDate = this.getDateTimeFromServer();
				docInfo.setCreatedBy(this.getProfil().getCompleteName());
				docInfo.setCreatedById(this.getProfil().getUserId());
				docInfo.setCreatedDate(serverDate);
				this.getEM().persist(docInfo);
				// The flush makes the generated id available: id 42 and upload "report.pdf" rename
				// the file to "42.pdf" in the same folder, and that name replaces the uploaded one
				// on the row.
				this.getEM().flush();
				String newFileName = docInfo.getId() + "." + FilenameUtils.getExtension(data.getFileName());
				new File(tempFileName).renameTo(this.getDocumentFile(tempDirName, newFileName));
				docInfo.setFileName(newFileName);
				docObjectInfo.setCxsDocument(docInfo);
			}
			this.add(docObjectInfo);

			this.commitTransaction();
			return (docObjectInfo);
		} catch (Exception ex) {
			logger.error("[add] " + ex.getMessage());
			this.rollbackTransaction();
			throw (this.convertToCxfException(ex));
		}
	}

	public void remove(CxuDocumentInfo data) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[remove] for CXDocumentInfo");
		}
		try {
			this.beginTransaction();
			CxsDocumentObjectInfo objInfo = this.findById(data.getId(), false);
			this.remove(objInfo);
			this.commitTransaction();
		} catch (Exception ex) {
			logger.error("[remove] " + ex.getMessage());
			this.rollbackTransaction();
			throw (this.convertToCxfException(ex));
		}
	}

	/**
	 * Deletes all links of one object; "documentObject" and "document" return at once without a
	 * transaction.
	 */
	public void remove(String objectName, Integer objectId) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[remove] for objectName and objectId");
		}
		if ("documentObject".equals(objectName))
			return;
		if ("document".equals(objectName))
			return;
		try {
			this.beginTransaction();

			CxfCriteriaBuilder criteria = new CxfCriteriaBuilder();

			criteria.equal("parentType", objectName);
			criteria.and();
			criteria.equal("parentId", objectId);

			List<CxsDocumentObjectInfo> result = this.getList(criteria);
			if (result != null) {
				for (CxsDocumentObjectInfo documentObjectInfo : result) {
					this.remove(documentObjectInfo);
				}
			}
			this.commitTransaction();
		} catch (Exception ex) {
			logger.error("[remove] " + ex.getMessage());
			this.rollbackTransaction();
			throw (this.convertToCxfException(ex));
		}
	}

	/**
	 * Same as above for every object of one parentType.
	 */
	public void remove(String objectName) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[remove] for objectName");
		}
		if ("documentObject".equals(objectName))
			return;
		if ("document".equals(objectName))
			return;
		try {
			this.beginTransaction();

			CxfCriteriaBuilder criteria = new CxfCriteriaBuilder();

			criteria.equal("parentType", objectName);

			List<CxsDocumentObjectInfo> result = this.getList(criteria);
			if (result != null) {
				for (CxsDocumentObjectInfo documentObjectInfo : result) {
					this.remove(documentObjectInfo);
				}
			}
			this.commitTransaction();
		} catch (Exception ex) {
			logger.error("[remove] " + ex.getMessage());
			this.rollbackTransaction();
			throw (this.convertToCxfException(ex));
		}
	}

	/**
	 * Adds one link per id for the same file and title. After each add, fileName becomes the
	 * stored name: the first call turns "report.pdf" into "42.pdf", and later calls read "42.pdf",
	 * match its identifier and reuse document 42. Returns the last stored name, or fileName
	 * unchanged for an empty list.
	 */
	public String addFileToObjects(String fileName, String title, CxsDocumentTypeInfo docTypeInfo, String objectName, List<Integer> listIds)
			throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[addFileToObjects]");
		}
		try {
			this.beginTransaction();
			for (Integer pkValue : listIds) {
				CxuDocumentInfo cxDocInfo = new CxuDocumentInfo();
				cxDocInfo.setParentId(pkValue);
				cxDocInfo.setParentType(objectName);
				cxDocInfo.setTitle(title);
				cxDocInfo.setFileName(fileName);
				cxDocInfo.setCxsDocumentType(docTypeInfo);
				CxsDocumentObjectInfo newDocInfo = this.add(cxDocInfo);
				fileName = newDocInfo.getCxsDocument().getFileName();
			}
			this.commitTransaction();
			return (fileName);
		} catch (Exception ex) {
			logger.error("[addFileToObjects] " + ex.getMessage());
			this.rollbackTransaction();
			throw (this.convertToCxfException(ex));
		}
	}

	/**
	 * Links fileInfo to the first id, then links the other ids to the same stored document through
	 * addFileToObjects with its file name, title and type. Returns at once when
	 * CxfJavaUtils.isValeurVide reports listIds empty.
	 */
	public void addDocsJoints(CxuDocumentInfo fileInfo, List<Integer> listIds) throws CxfException {
		if (logger.isDebugEnabled()) {
			logger.debug("[addDocsJoints]");
		}
		if (CxfJavaUtils.isValeurVide(listIds))
			return;
		try {
			this.beginTransaction();
			Integer firstId = listIds.get(0);
			fileInfo.setParentId(firstId);
			CxsDocumentObjectInfo realDocInfo = this.add(fileInfo);
			// This removes the first id from the caller's own list.
			listIds.remove(0);
			if (!listIds.isEmpty()) {
				this.addFileToObjects(realDocInfo.getCxsDocument().getFileName(), realDocInfo.getCxsDocument().getTitle(), realDocInfo
						.getCxsDocument().getCxsDocumentType(), fileInfo.getParentType(), listIds);
			}
			this.commitTransaction();
		} catch (Exception ex) {
			logger.error("[addDocsJoints] " + ex.getMessage());
			this.rollbackTransaction();
			throw (this.convertToCxfException(ex));
		}
	}
}
