/*
 * Tallies the outcome of an import: addOK counts each accepted line, while addError records the
 * line number, message and raw text of each rejected line. getNbErr is the size of that list, not
 * a stored counter. The result is serializable and marked as an XML root element, and errFileName
 * is set on its own.
 */
package com.jalreria.framework.shared.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class CxuImportResultInfo implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	public static class CxuImportLineErr implements Serializable
	{
		private static final long	serialVersionUID	= 1L;
		public int lineNo;
		public String errMessage;
		public String lineData;
	}
	
	private int nbOK = 0;
	private List<CxuImportLineErr> errors = new ArrayList<CxuImportLineErr>();
	private String errFileName;
	
	/**
	 * Constructeur par défaut
	 */
	public CxuImportResultInfo()
	{
	}

	public void addOK()
	{
		nbOK++;
	}
	
	public int getNbOK()
	{
		return nbOK;
	}

	public void setNbOK(int nbOK)
	{
		this.nbOK = nbOK;
	}
	
	public void addError( int lineNo, String errMessage, String lineData )
	{
		CxuImportLineErr newErrLine = new CxuImportLineErr();
		newErrLine.lineNo = lineNo;
		newErrLine.errMessage = errMessage;
		newErrLine.lineData = lineData;
		errors.add(newErrLine);
	}

	/**
	 * Derived from the list, so errors appended through the list returned by getErrors also count
	 * here.
	 */
	public int getNbErr()
	{
		return errors.size();
	}

	public List<CxuImportLineErr> getErrors()
	{
		return errors;
	}

	public String getErrFileName()
	{
		return errFileName;
	}

	public void setErrFileName(String errFileName)
	{
		this.errFileName = errFileName;
	}

}
