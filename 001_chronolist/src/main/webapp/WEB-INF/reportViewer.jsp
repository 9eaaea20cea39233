<%-- Print to HTML of the print window (WinExecutePrint): servlets/viewer?jr_report_uri=<report>.jasper&cx.<parameter>=...
     is the HTML print of that report by the report servlet, with the parameters given. --%>
<jsp:forward page="/.cxuJasperReports">
  <jsp:param name="filename" value="${param.jr_report_uri}"/>
  <jsp:param name="format" value="HTML"/>
</jsp:forward>
