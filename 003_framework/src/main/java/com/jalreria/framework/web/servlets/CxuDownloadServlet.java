/*
 * Serves files over HTTP from the classpath or from schema directories on disk. It can also delete
 * a disk file or send a license record as text. service reads the fileName parameter, whose prefix
 * picks the source, and resolves the path and sets Content-Disposition. It then hands the stream
 * to copyBinaryDataIntoResponse or, for .txt and .xml titles, to copyTextFileIntoResponse, which
 * picks the charset through guessFileEncoding. Both writers gzip the body when the client accepts
 * it. A static MIME table, built once at class load, maps extensions to content types, and one
 * static charset detector is shared by the synchronized encoding guessers.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.CxfBaseBusiness;
import com.jalreria.framework.server.context.CxfSchemaDirectories;
import com.jalreria.framework.server.context.CxfSessionContext;
import com.jalreria.framework.server.utils.CxfJavaUtils;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsApplicationLicenseInfo;
import com.jalreria.framework.web.CxfWebUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.log4j.NDC;
import org.mozilla.universalchardet.UniversalDetector;

public class CxuDownloadServlet extends HttpServlet
{
  private static final Logger logger = Logger.getLogger(CxuDownloadServlet.class);
  
  private static final long serialVersionUID = 1L;
  
  /**
   * One detector instance serves every request and thread and keeps state between handleData
   * calls, so both methods using it are synchronized and reset it between uses.
   */
  private static UniversalDetector detector = new UniversalDetector(null);
  private static final int DEFAULT_BUFFER_SIZE = 10240;
  
  /**
   * Runs at class load, before any request, so getMime finds the table already built; the mime
   * declaration further down has no initializer, which is what keeps this assignment from being
   * undone when static initialization reaches that line.
   */
  static
  {
    initMime();
  }
  

  /**
   * Handles every HTTP method alike; a request without fileName, or with a prefix other than
   * fromJar. or fromDisk., writes nothing and returns. Failures inside either branch are logged
   * and the method returns without an error status.
   */
  public void service(HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException
  {
    if (logger.isDebugEnabled()) {
      logger.debug("[service]");
    }
    CxfSessionContext context = CxfWebUtils.getSessionContext(request.getSession());
    // Two diagnostic context entries are pushed here and the finally block pops exactly two, so
    // any push added or removed must be matched there.
    NDC.push("[CxfId=" + (context != null ? context.getSchemaContext().getSchemaName() + "." + context.getConnectionID() : "null") + "]");
    NDC.push("[Thread=" + Thread.currentThread().getId() + "]");
    
    try
    {
      String fileName = request.getParameter("fileName");
      String imagePath;
      if (fileName != null)
      {
        // Turns a dotted resource name into a classpath path, e.g. fromJar.com.a.img.png becomes
        // com.a.img.png, then com/a/img/png, then com/a/img.png once the last slash is put back to
        // a dot, and finally /com/a/img.png.
        if (fileName.startsWith("fromJar."))
        {
          logger.info("[service] fileName from jar");
          fileName = fileName.substring("fromJar.".length());
          
          try
          {
            logger.debug("[service] fileName=" + fileName);
            fileName = CxfJavaUtils.replace(fileName, ".", "/");
            logger.debug("[service] fileName=" + fileName);
            // The last slash is restored to a dot only when there is more than one slash, keeping
            // the final dot as the extension separator.
            if (fileName.indexOf("/") != fileName.lastIndexOf("/")) {
              fileName = fileName.substring(0, fileName.lastIndexOf("/")) + "." + fileName.substring(fileName.lastIndexOf("/") + 1);
            }
            fileName = '/' + fileName;
          logger.info("[service] fileName=" + fileName);
	
	          String titre = request.getParameter("titre");
	          
	          
	          // Without a titre parameter the download name is the last path segment, img.png in
	          // the example above.
	          if (titre == null) {
	            titre = fileName.substring(fileName.lastIndexOf("/") + 1);
          }
	          response.addHeader("Content-Disposition", "filename=\"" + titre + "\"");
	          
	          // The resource is looked up relative to this class's loader; the leading slash added
	          // above makes the path absolute on the classpath.
	          InputStream imageStream = getClass().getResourceAsStream(fileName);
	          copyBinaryDataIntoResponse(response, request, imageStream, fileName);
	          imageStream.close();
	
	        logger.debug("[service] send ok");
	          return;
	
	      }
            catch (Exception e)
	      {
            logger.error("[service] " + e.getMessage());
	        return;
	      }
        }
        else if (fileName.startsWith("fromDisk."))
        {
	try {
            // On this branch imagePath starts as the raw name and is replaced below by a path
            // resolved inside the chosen directory.
            fileName = fileName.substring("fromDisk.".length());
	          logger.info("[service] fileName " + fileName);
		  imagePath = fileName;
		  String titre = request.getParameter("titre");
		  CxfSchemaDirectories directories = null;
	          // With a session, the directories come from the request; without one, a contextDir
	          // parameter is used only after resolveInDirectory has checked it stays under the
	          // default root, whose return value is discarded because only its exception matters.
	          if (context != null) {
		  directories = CxfWebUtils.getDirectories(request);
              } else {
                if (CxfJavaUtils.isValeurNonVide(request.getParameter("contextDir")))
                  {
                    // the folder named must be one of the home directory
                    resolveInDirectory(new CxfSchemaDirectories().getRootDirectory(), request.getParameter("contextDir"));
                    directories = new CxfSchemaDirectories(request.getParameter("contextDir"));
                  } else {
                    directories = new CxfSchemaDirectories();
                  }
              }
              // The LOG4J keyword maps to cxLog.txt in the root directory and is sent as log.txt.
              if ("LOG4J".equals(fileName))
	      { 
		  imagePath = directories.getRootDirectory()+"cxLog.txt";
		  titre = "log.txt";
	      }
	      else 
	      {
		      // For a license object, fileName is the record id rather than a path; the body is
		      // the license key, a CRLF, then the value, always sent as an attachment named
		      // licence.dat.
		      if ("cxsApplicationLicense".equalsIgnoreCase(request.getParameter("object")))
		      {
			  CxfBaseBusiness objBusiness  = CxfBaseBusiness.getBusinessObject("cxsApplicationLicense",CxfWebUtils.getNewBusinessContext(request.getSession()));
			  if (objBusiness==null)
                            throw new CxfException("Can not get license business");
			  CxsApplicationLicenseInfo licenseInfo = (CxsApplicationLicenseInfo)objBusiness.findById(fileName,false);

			  if (licenseInfo==null)
                            throw new CxfException("Can not find license id");
			  StringBuffer sbContent = new StringBuffer();
			  sbContent.append(licenseInfo.getLicenseKey());
			  sbContent.append("\r\n");
			  sbContent.append(licenseInfo.getValue());
                          
			  response.addHeader("Content-Disposition", "attachment;filename=\"licence.dat\"");
			  copyTextIntoResponse(response, request, sbContent.toString());
			  return;
	              }
                      else 
                      if ("cxsReport".equalsIgnoreCase(request.getParameter("object")))
                      {
		           // Report files are resolved inside the reports directory when one is configured
		           // and not blank.
		           String reportsDir = directories.getReportsDirectory();
			   if ((reportsDir != null) && (reportsDir.trim().length()>0))
			     imagePath = resolveInDirectory(reportsDir, fileName);
                      } 
                      else
                  if (request.getParameter("object")!=null)
                  {
                      // The object name itself is first checked against the document directory,
                      // then the file is resolved inside that object's own document subdirectory
                      // when it is not blank.
                      resolveInDirectory(directories.getDocumentDirectory(), request.getParameter("object"));
                      String dirName = directories.getDocumentDirectory(request.getParameter("object"));
                      if ((dirName != null) && (dirName.trim().length()>0))
			     imagePath = resolveInDirectory(dirName, fileName);
                  }
                  else
                  {
                      // With no object parameter the file is resolved against the schema root
                      // directory.
                      imagePath = resolveInDirectory(directories.getRootDirectory(), fileName);
                  }
              }
                
	        // A missing action sends the file; delete removes it; any other action does nothing
	        // and returns.
	        if (request.getParameter("action") == null)
	        {
		  if (titre == null) {
		    titre = fileName;
                }
		  // forSave asks the browser to download rather than display; .docx and .xlsx titles are
		  // always forced to attachment.
		  String contentDisposition = request.getParameter("forSave")!=null ? "attachment" : "inline";
		  if ( (titre.endsWith(".docx")) || (titre.endsWith(".xlsx")) )
		      contentDisposition = "attachment";
		  response.addHeader("Content-Disposition", contentDisposition+";filename=\"" + titre + "\"");
		  

		  // The branch is chosen by the title, not the stored name, so a titre ending in .txt or
		  // .xml sends the file through charset detection and re-encoding.
		  if ( (titre.endsWith(".txt")) || (titre.endsWith(".xml")) )
		  {
		      copyTextFileIntoResponse(response, request, imagePath);
		  }
		  else
		  {
		      // The MIME type is taken from fileName's extension, while the branch above was
		      // chosen from titre.
		      InputStream imageStream = new FileInputStream(imagePath);
		      copyBinaryDataIntoResponse(response, request, imageStream, fileName);
		      imageStream.close();
		  }
		  logger.debug("[service] send ok");
		  
		  return;
		} else if ("delete".equalsIgnoreCase(request.getParameter("action")))
		{
		    // The result of delete is not checked, so the debug line below is logged whether or
		    // not a file was removed.
		    File f = new File(imagePath);
		    f.delete();
		    logger.debug("[service] delete ok");
		}
		return;
              
	      }  catch (Exception e) {
		  logger.error("[service] " + e.getMessage());
	      }
	      return;
        } 
      }
      return;
    } finally {
      // Matches the two pushes at the start of service.
      NDC.pop();
      NDC.pop();
    }
  }
  

  /**
   * Returns dirName plus fileName unchanged, after checking that its canonical form lies under the
   * base directory, else throws IOException. With dirName /data/docs/ and fileName a/b.pdf, base
   * /data/docs/ and target /data/docs/a/b.pdf pass, while ../x gives /data/x and fails.
   */
  private static String resolveInDirectory(String dirName, String fileName)
    throws IOException
  {
    File baseDir = new File(dirName);
    // When dirName has no trailing separator, plain concatenation lands beside it (/data/docs plus
    // x.pdf is /data/docsx.pdf), so its parent /data becomes the base instead.
    if (!dirName.endsWith("/") && !dirName.endsWith(File.separator)) {
      baseDir = baseDir.getAbsoluteFile().getParentFile();
    }
    String basePath = baseDir.getCanonicalPath();
    // The trailing separator makes the prefix test match whole directory names, so /data/docs2 is
    // not accepted under /data/docs/.
    if (!basePath.endsWith(File.separator)) {
      basePath = basePath + File.separator;
    }
    String targetPath = new File(dirName + fileName).getCanonicalPath();
    if (!targetPath.startsWith(basePath)) {
      throw new IOException("Invalid file name: " + fileName);
    }
    return dirName + fileName;
  }

  /**
   * Reads the whole stream into memory before writing, so the exact size is known for
   * Content-Length when not compressing.
   */
  private void copyBinaryDataIntoResponse(HttpServletResponse response, HttpServletRequest request, InputStream imageStream, String imageName)
    throws IOException
  {
    BufferedInputStream bufferedInput = new BufferedInputStream(imageStream);
    logger.debug("[service] stream ok");
    
    int offset = 0;
    byte[] imageData = new byte[8192];
    int len;
    // Each read fills the rest of the buffer; when it fills it exactly, the buffer doubles, e.g.
    // 8192 full then 16384 with offset 8192. The loop ends when read returns 0 or -1.
    while ((len = bufferedInput.read(imageData, offset, imageData.length - offset)) > 0)
    {
      // double the buffer when the read filled all the remaining space
      if (len == imageData.length - offset)
      {
        byte[] newData = new byte[imageData.length * 2];
        System.arraycopy(imageData, 0, newData, 0, imageData.length);
        imageData = newData;
        newData = null;
      }
      offset += len;
    }
    logger.debug("[service] read ok");
    
    // Falls back to text/plain when no table entry matches the extension.
    String mime = getMime(getExtension(imageName));
    

    if (mime == null)
    {
      logger.error("Could not get information about MIME type of  " + imageName);
      response.setContentType("text/plain");
    }
    else
    {
      response.setContentType(mime);
    }
    
    int contentSize = offset;
    OutputStream outputStream = response.getOutputStream();
    

    String acceptEncoding = request.getHeader("Accept-Encoding");
    // Gzip output has an unknown final size, so Content-Length is set only on the uncompressed
    // path.
    boolean acceptsGzip = (acceptEncoding != null) && (FileServlet.accepts(acceptEncoding, "gzip"));
    if (acceptsGzip)
    {
      response.setHeader("Content-Encoding", "gzip");
      outputStream = new GZIPOutputStream(outputStream, 10240);
    }
    else
    {
      response.setContentLength(contentSize);
    }
    // Writes in 10240-byte slices with a flush after each; for 25000 bytes that is 10240 at 0,
    // 10240 at 10240, then 4520 at 20480.
    int i = 0;
    while (i < contentSize)
    {
      if (i + 10240 < contentSize)
      {
        outputStream.write(imageData, i, 10240);
      }
      else {
        outputStream.write(imageData, i, contentSize - i);
      }
      i += 10240;
      outputStream.flush();
    }
    // Closing the gzip stream writes its trailer; without it a compressed response would be
    // truncated.
    outputStream.close();
    response.flushBuffer();
  }
  


  /**
   * Streams a text file, detecting its charset first and declaring it in Content-Type; errors are
   * logged and whatever was written stays sent.
   */
  private void copyTextFileIntoResponse(HttpServletResponse response, HttpServletRequest request, String fileName)
    throws IOException
  {
    String fileEncoding = guessFileEncoding(fileName);
    String outputEncoding = fileEncoding;

    // UTF-16 content is re-encoded to UTF-8, so e.g. a detected UTF-16LE file is declared and sent
    // as UTF-8; other charsets pass through byte for byte.
    if (fileEncoding.startsWith("UTF-16"))
    {
      outputEncoding = "UTF-8";
    }
    
    response.setContentType("text/plain; charset=" + outputEncoding);
    response.setCharacterEncoding(outputEncoding);
    
    FileInputStream inputStream = null;
    OutputStream output = null;
    
    try
    {
      long fileLength = new File(fileName).length();
      logger.debug("[copyTextFileIntoResponse] encode in " + outputEncoding);
      logger.debug("[copyTextFileIntoResponse] length=" + fileLength);
      
      inputStream = new FileInputStream(fileName);
      byte[] buffer = new byte[10240];
      output = response.getOutputStream();
      

      String acceptEncoding = request.getHeader("Accept-Encoding");
      boolean acceptsGzip = (acceptEncoding != null) && (FileServlet.accepts(acceptEncoding, "gzip"));
      if (acceptsGzip)
      {
        response.setHeader("Content-Encoding", "gzip");
        output = new GZIPOutputStream(output, 10240);
      }
      else
      {
        // The declared length is the file's size on disk.
        response.setContentLength((int)fileLength);
      }
      
      int bytesRead;
      while ((bytesRead = inputStream.read(buffer)) >= 0)
      {
        // When re-encoding, each 10240-byte chunk is decoded from the file charset and encoded
        // again in the output charset.
        if (outputEncoding.equals(fileEncoding))
        {
          output.write(buffer, 0, bytesRead);
        }
        else
        {
          output.write(new String(buffer, 0, bytesRead, fileEncoding).getBytes(outputEncoding));
        }
        
      }
      

    }
    catch (Exception e)
    {
      logger.error("[copyTextFileIntoResponse]  " + e.getMessage());
    } finally {
      if (inputStream != null)
      {
        inputStream.close();
      }
      if (output != null)
      {
        output.close();
      }
    }
    response.flushBuffer();
  }
  
  /**
   * Sends an in-memory string as a UTF-8 text body with its length declared; used for the license
   * record.
   */
  private void copyTextIntoResponse(HttpServletResponse response, HttpServletRequest request, String content)
    throws IOException
  {
    response.setContentType("text/plain; charset=UTF-8");
    response.setCharacterEncoding("UTF-8");
    ServletOutputStream outStream = null;
    try
    {
      response.setContentLength(content.length());
      outStream = response.getOutputStream();
      outStream.write(content.getBytes());
    } catch (Exception e) {
      logger.error("[copyTextIntoResponse] " + e.getMessage());
    } finally {
      if (outStream != null) outStream.close();
    }
    response.flushBuffer();
  }
  
  /**
   * Feeds the file to the shared detector in 4096-byte blocks and returns its charset name, or the
   * JVM's file.encoding when nothing is detected or reading fails.
   */
  public static synchronized String guessFileEncoding(String fileName)
  {
    String encoding = null;
    FileInputStream fis = null;
    try
    {
      fis = new FileInputStream(fileName);
      byte[] buf = new byte[4096];
      
      int nread;
      
      // Reading stops early once the detector reports it has decided, so large files are not read
      // to the end.
      while (((nread = fis.read(buf)) > 0) && (!detector.isDone()))
      {
        detector.handleData(buf, 0, nread);
      }
      
      // dataEnd lets the detector settle on a result from whatever data it has seen so far.
      detector.dataEnd();
      

      encoding = detector.getDetectedCharset();
      if (encoding != null)
      {
        logger.debug("[guessFileEncoding] Detected encoding = " + encoding);
      }
      else
      {
        logger.debug("[guessFileEncoding] No encoding detected. Return file system encoding.");
        encoding = System.getProperty("file.encoding");
      }
      
      // Resetting clears the decision so the next caller's file is judged on its own bytes.
      detector.reset();
    }
    catch (Exception e)
    {
      logger.error("[guessFileEncoding] " + e.getMessage());
      encoding = System.getProperty("file.encoding");
    }
    finally
    {
      try
      {
        if (fis != null) {
          fis.close();
        }
      }
      catch (IOException closeException) {}
    }
    return encoding;
  }
  
  /**
   * Returns the extension with its dot from the last dot on, e.g. report.final.PDF gives .PDF, or
   * an empty string when there is no dot.
   */
  public static String getExtension(String fileName)
  {
    if (fileName.indexOf(".") != -1)
    {
      String extension = fileName.substring(fileName.lastIndexOf("."));
      return extension;
    }
    return "";
  }
  
  /**
   * Maps a content type to a space-separated list of extension patterns like "*.jpeg *.jpg *.jpe";
   * filled only by initMime.
   */
  private static Hashtable<String, String> mime;
  
  /**
   * Scans the table in Hashtable enumeration order and returns the first content type whose
   * pattern list holds the extension; where several types list the same extension, as *.js does,
   * the one reached first wins.
   */
  private String getMime(String extension)
  {
    if (extension == null) {
      return null;
    }
    // Lowercases and prefixes with a star, so .PNG becomes *.png to match the stored pattern form.
    String strExtension = "*" + extension.toLowerCase();
    
    Enumeration<String> enumElement = mime.elements();
    Enumeration<String> enumKey = mime.keys();
    while (enumElement.hasMoreElements())
    {
      String element = enumElement.nextElement().toString();
      String key = enumKey.nextElement().toString();
      // A match is the whole list, its last pattern, or any earlier pattern followed by a space;
      // *.jpg matches inside "*.jpeg *.jpg *.jpe" through the third test.
      if ((element.equalsIgnoreCase(strExtension)) || 
        (element.endsWith(strExtension)) || 
        (element.indexOf(strExtension + " ") != -1)) {
        return key;
      }
      
    }
    
    return null;
  }
  
  /**
   * Builds the built-in table, then overlays entries from a mime.types resource on the classpath.
   * A resource line with a content type already in the table replaces that built-in entry.
   */
  private static void initMime()
  {
    mime = new Hashtable<>();
    
    mime.put("application/acad", ".*dwg");
    mime.put("application/astound", "*.asd *.asn");
    mime.put("application/dsptype", "*.tsp");
    mime.put("application/dxf", "*.dxf");
    mime.put("application/futuresplash", "*.spl");
    mime.put("application/gzip", "*.gz");
    mime.put("application/listenup", "*.ptlk");
    mime.put("application/mac-binhex40", "*.hqx");
    mime.put("application/mbedlet", "*.mbd");
    mime.put("application/mif", "*.mif");
    mime.put("application/mshelp", "*.hlp *.chm");
    mime.put("application/mspowerpoint", "*.ppt *.ppz *.pps *.pot");
    mime.put("application/msword", "*.doc *.dot");
    mime.put("application/octet-stream", "*.bin *.exe *.com *.dll *.class");
    mime.put("application/oda", "*.oda");
    mime.put("application/pdf", "*.pdf");
    mime.put("application/postscript", "*.ai *.eps *.ps");
    mime.put("application/rtc", "*.rtc");
    mime.put("application/rtf", "*.rtf");
    mime.put("application/studiom", "*.smp");
    mime.put("application/toolbook", "*.tbk");
    mime.put("application/vnd.ms-excel", "*.xls");
    mime.put("application/vnd.openxmlformats-officedocument.presentationml.presentation", "*.pptx");
    mime.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "*.xlsx");
    mime.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "*.docx");
    mime.put("application/vocaltec-media-desc", "*.vmd");
    mime.put("application/vocaltec-media-file", "*.vmf");
    mime.put("application/x-bcpio", "*.bcpio");
    mime.put("application/x-compress", "*.z");
    mime.put("application/x-cpio", "*.cpio");
    mime.put("application/x-csh", "*.csh");
    mime.put("application/x-director", "*.dcr *.dir *.dxr");
    mime.put("application/x-dvi", "*.dvi");
    mime.put("application/x-envoy", "*.evy");
    mime.put("application/x-gtar", "*.gtar");
    mime.put("application/x-hdf", "*.hdf");
    mime.put("application/x-httpd-php", "*.php *.phtml");
    mime.put("application/x-javascript", "*.js");
    mime.put("application/x-latex", "*.latex");
    mime.put("application/x-macbinary", "*.bin");
    mime.put("application/x-mif", "*.mif");
    mime.put("application/x-netcdf", "*.nc *.cdf");
    mime.put("application/x-nschat", "*.nsc");
    mime.put("application/x-sh", "*.sh");
    mime.put("application/x-shar", "*.shar");
    mime.put("application/x-shockwave-flash", "*.swf *.cab");
    mime.put("application/x-sprite", "*.spr *.sprite");
    mime.put("application/x-stuffit", "*.sit");
    mime.put("application/x-supercard", "*.sca");
    mime.put("application/x-sv4cpio", "*.sv4cpio");
    mime.put("application/x-sv4crc", "*.sv4crc");
    mime.put("application/x-tar", "*.tar");
    mime.put("application/x-tcl", "*.tcl");
    mime.put("application/x-tex", "*.tex");
    mime.put("application/x-texinfo", "*.texinfo *.texi");
    mime.put("application/x-troff", "*.t *.tr *.roff");
    mime.put("application/x-troff-man", "*.man *.troff");
    mime.put("application/x-troff-me", "*.me *.troff");
    mime.put("application/x-troff-ms", "*.me *.troff");
    mime.put("application/x-ustar", "*.ustar");
    mime.put("application/x-wais-source", "*.src");
    mime.put("application/zip", "*.zip");
    mime.put("audio/basic", "*.au *.snd");
    mime.put("audio/echospeech", "*.es");
    mime.put("audio/tsplayer", "*.tsi");
    mime.put("audio/voxware", "*.vox");
    mime.put("audio/x-aiff", "*.aif *.aiff *.aifc");
    mime.put("audio/x-dspeeh", "*.dus *.cht");
    mime.put("audio/x-midi", "*.mid *.midi");
    mime.put("audio/x-mpeg", "*.mp2");
    mime.put("audio/x-pn-realaudio", "*.ram *.ra");
    mime.put("audio/x-pn-realaudio-plugin", "*.rpm");
    mime.put("audio/x-qt-stream", "*.stream");
    mime.put("audio/x-wav", "*.wav");
    mime.put("drawing/x-dwf", "*.dwf");
    mime.put("image/bmp", "*.bmp");
    mime.put("image/cis-cod", "*.cod");
    mime.put("image/cmu-raster", "*.ras");
    mime.put("image/fif", "*.fif");
    mime.put("image/gif", "*.gif");
    mime.put("image/ief", "*.ief");
    mime.put("image/jpeg", "*.jpeg *.jpg *.jpe");
    mime.put("image/png", "*.png");
    mime.put("image/tiff", "*.tiff *.tif");
    mime.put("image/vasa", "*.mcf");
    mime.put("image/vnd.wap.wbmp", "*.wbmp");
    mime.put("image/x-freehand", "*.fh4 *.fh5 *.fhc");
    mime.put("image/x-portable-anymap", "*.pnm");
    mime.put("image/x-portable-bitmap", "*.pbm");
    mime.put("image/x-portable-graymap", "*.pgm");
    mime.put("image/x-portable-pixmap", "*.ppm");
    mime.put("image/x-rgb", "*.rgb");
    mime.put("image/x-windowdump", "*.xwd");
    mime.put("image/x-xbitmap", "*.xbm");
    mime.put("image/x-xpixmap", "*.xpm");
    mime.put("model/vrml", "*.wrl");
    mime.put("text/comma-separated-values", "*.csv");
    mime.put("text/css", "*.css");
    mime.put("text/html", "*.htm *.html *.shtml");
    mime.put("text/javascript", "*.js");
    mime.put("text/plain", "*.txt *.ini");
    mime.put("text/richtext", "*.rtx");
    mime.put("text/rtf", "*.rtf");
    mime.put("text/tab-separated-values", "*.tsv");
    mime.put("text/vnd.wap.wml", "*.wml");
    mime.put("application/vnd.wap.wmlc", "*.wmlc");
    mime.put("text/vnd.wap.wmlscript", "*.wmls");
    mime.put("application/vnd.wap.wmlscriptc", "*.wmlsc");
    mime.put("text/x-setext", "*.etx");
    mime.put("text/x-sgml", "*.sgm *.sgml");
    mime.put("text/x-speech", "*.talk *.spc");
    mime.put("video/mpeg", "*.mpeg *.mpg *.mpe");
    mime.put("video/quicktime", "*.qt *.mov");
    mime.put("video/vnd.vivo", "*viv *.vivo");
    mime.put("video/x-msvideo", "*.avi");
    mime.put("video/x-sgi-movie", "*.movie");
    mime.put("workbook/formulaone", "*.vts *.vtts");
    mime.put("x-world/x-3dmf", "*.3dmf *.3dm *.qd3d *.qd3");
    mime.put("x-world/x-vrml", "*.wrl");
    

    // The resource format is a content type, a tab, then space-separated bare extensions; lines
    // starting with # are comments.
    InputStream inputStream = CxuDownloadServlet.class.getResourceAsStream("/com/jalreria/framework/server/utils/mime.types");
    try
    {
      BufferedReader input = new BufferedReader(new InputStreamReader(inputStream));
      String line = null;
      
      while ((line = input.readLine()) != null)
      {
        // Lines without a tab carry no extension list and are skipped.
        if ((!line.startsWith("#")) && (line.indexOf("\t") != -1))
        {
          String contentType = line.substring(0, line.indexOf("\t"));
          line = line.substring(line.indexOf("\t") + 1).trim();
          String[] types = line.split(" ");
          StringBuilder sb = new StringBuilder();
          for (String type : types)
          {
            if (sb.length() > 0) sb.append(" ");
            sb.append("*.");
            sb.append(type);
          }
          // Each bare extension is turned into the star pattern used above, so "image/png<tab>png"
          // stores *.png.
          mime.put(contentType, sb.toString());
        }
      }
    } catch (Exception ex) {
      logger.error("[initMime] " + ex.getMessage());
    } finally {
      try {
        inputStream.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Guesses the charset of a string's bytes as encoded by the platform default, with the same
   * detector and fallback as guessFileEncoding.
   */
  public static synchronized String guessStringEncoding(String stringValue)
  {
	  if (logger.isDebugEnabled())
	    logger.debug("[guessStringEncoding]");
    try
    {
      // Resetting first clears any state left by an earlier call that failed before its own reset.
      detector.reset();
      detector.handleData(stringValue.getBytes(), 0, stringValue.getBytes().length);
      detector.dataEnd();

      String encoding = detector.getDetectedCharset();
      if (encoding != null)
      {
	      if (logger.isDebugEnabled())
	      logger.debug("[guessFileEncoding] Detected encoding = " + encoding);
      }
      else
      {
	      if (logger.isDebugEnabled())
	      logger.debug("[guessFileEncoding] No encoding detected. Return file system encoding.");
        encoding = System.getProperty("file.encoding");
      }
      
      detector.reset();
      return encoding;
    }
    catch (Exception e)
    {
      logger.error("[guessFileEncoding] " + e.getMessage());
    }
    return System.getProperty("file.encoding");
  }
}
