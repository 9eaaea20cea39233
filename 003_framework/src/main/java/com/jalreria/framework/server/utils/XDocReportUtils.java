package com.jalreria.framework.server.utils;

import com.jalreria.framework.business.CxfBaseBusiness;
import com.jalreria.framework.server.context.CxfSchemaDirectories;
import com.jalreria.framework.server.traduct.TraductServer;
import com.jalreria.framework.shared.exceptions.CxfException;

import fr.opensagres.xdocreport.converter.ConverterTypeTo;
import fr.opensagres.xdocreport.converter.ConverterTypeVia;
import fr.opensagres.xdocreport.converter.Options;
import fr.opensagres.xdocreport.document.IXDocReport;
import fr.opensagres.xdocreport.document.registry.XDocReportRegistry;
import fr.opensagres.xdocreport.template.IContext;
import fr.opensagres.xdocreport.template.TemplateEngineKind;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Publipostage : un modele Word (.docx, champs Velocity) du repertoire des rapports est rempli avec
 * des objets metier.<br>
 * Dans le modele : $obj (le premier objet), $list (tous les objets, pour #foreach($obj in $list)),
 * $traduct (traductions et formats de la langue, ex. $traduct.getDate($obj.createdDate, "dd/MM/yyyy")).
 */
public class XDocReportUtils {
	private static final Logger logger = Logger.getLogger(XDocReportUtils.class);

	private final TraductServer traduct;

	/**
	 * The same translator is exposed as $traduct to every template, so its language sets the dates
	 * and numbers printed.
	 */
	public XDocReportUtils(TraductServer traduct) {
		this.traduct = traduct;
	}

	/**
	 * @param objectName objet des enregistrements (le document est cree dans ses documents)
	 * @param reportFileName modele .docx du repertoire des rapports
	 * @param reportOutput PDF, HTML, sinon DOCX
	 * @param business objet metier des enregistrements
	 * @param listObjInfo enregistrements
	 * @return le document cree
	 */
	public File executeFusionPublipostage(String objectName, String reportFileName, String reportOutput, CxfBaseBusiness<?> business,
			List<?> listObjInfo) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[executeFusionPublipostage] " + reportFileName);
		// The reports directory comes from the current session's schema, so the same file name can
		// resolve to different templates.
		CxfSchemaDirectories directories = business.getBusinessContext().getSessionContext().getSchemaContext().getDirectories();
		File template = new File(directories.getReportsDirectory(), reportFileName);
		if (!template.exists()) throw new CxfException("Can not find report " + template.getAbsolutePath());

		// Case-insensitive. Any other value, null included, produces a docx.
		String extension = "PDF".equalsIgnoreCase(reportOutput) ? "pdf" : ("HTML".equalsIgnoreCase(reportOutput) ? "html" : "docx");
		File result = null;
		try (InputStream in = new FileInputStream(template)) {
			IXDocReport report = XDocReportRegistry.getRegistry().loadReport(in, TemplateEngineKind.Velocity, false);
			IContext context = report.createContext();
			context.put("list", listObjInfo);
			// listObjInfo must not be null. An empty list still runs the template, with $obj null.
			context.put("obj", listObjInfo.isEmpty() ? null : listObjInfo.get(0));
			context.put("traduct", traduct);

			// Assigned before the output stream opens so that the catch block can delete a partly
			// written file.
			result = directories.getTempFileForObject(objectName, extension);
			try (OutputStream out = new FileOutputStream(result)) {
				if ("pdf".equals(extension)) {
					// PDF and XHTML both go through the XWPF converter, which reads the docx
					// template.
					report.convert(context, Options.getTo(ConverterTypeTo.PDF).via(ConverterTypeVia.XWPF), out);
				} else if ("html".equals(extension)) {
					report.convert(context, Options.getTo(ConverterTypeTo.XHTML).via(ConverterTypeVia.XWPF), out);
				} else {
					report.process(context, out);
				}
			}
			return result;
		} catch (Exception ex) {
			logger.error("[executeFusionPublipostage] " + ex.getMessage());
			if (result != null) result.delete();
			// A CxfException is rethrown unchanged. Any other exception is replaced by a
			// CxfException carrying only its message.
			throw ex instanceof CxfException ? (CxfException) ex : new CxfException(ex.getMessage());
		}
	}
}
