/*
 * Serves the /logon endpoints. logon and logout create and drop token-based REST sessions through
 * the inherited restLogon and restLogout. getFreeLicense and registerExternProfil are JSONP GET
 * services that run under the shared admin web-service context from createWSContext. Both JSONP
 * methods check their query parameters and call the business layer. They report failures as a JSON
 * error object inside the callback instead of an HTTP error status. Each one ends in finally by
 * clearing the JPA entity managers and popping the logging NDC it pushed.
 */
package com.jalreria.framework.server.restfulws;

import com.jalreria.framework.business.CxsApplicationLicenseBusiness;
import com.jalreria.framework.business.CxsMailTypeBusiness;
import com.jalreria.framework.business.CxsProfilBusiness;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.context.CxfJPA;
import com.jalreria.framework.server.smtp.CxfMailSender;
import com.jalreria.framework.server.smtp.MailMessage;
import com.jalreria.framework.server.utils.CxfJavaUtils;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsApplicationLicenseInfo;
import com.jalreria.framework.shared.info.CxsMailTypeInfo;
import com.jalreria.framework.web.CxfWebUtils;
import com.sun.jersey.api.json.JSONWithPadding;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.GenericEntity;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.log4j.Logger;
import org.apache.log4j.NDC;
import org.json.JSONObject;

/**
 * This class-level path is joined with each method path, giving for example POST /logon/logon and
 * POST /logon/logout under the Jersey mount point.
 */
@Path("/logon")
public class WSLogon extends WSBase {
    
    /**
     * Form parameter names.
     */
    public static final String PARAM_USERNAME = "username";
    public static final String PARAM_PASSWORD = "password";
    public static final String PARAM_TOKEN = "token";
    
    /**
     * Logger.
     */
    private static Logger logger = Logger.getLogger(WSLogon.class);
    
    /**
     * Returns the new session token as plain text; a client then sends it with later calls and to
     * logout.
     */
    @POST
    @Path("/logon")
    @Produces(MediaType.TEXT_PLAIN)
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    public String logon(@FormParam(PARAM_USERNAME) String user, @FormParam(PARAM_PASSWORD) String password) {
                
        logger.info("[logon]");

        // An empty or missing username or password is rejected with status 400 before any
        // credential check.
        if (CxfJavaUtils.isValeurVide(user)) {
            throw new WSBase.WSException("SAAS EXCEPTION: No user!", Response.Status.BAD_REQUEST);
        }
        
        if (CxfJavaUtils.isValeurVide(password)) {
            throw new WSBase.WSException("SAAS EXCEPTION: No password!", Response.Status.BAD_REQUEST);
        }
        String token;
        try {

            // restLogon authenticates, then registers a session under the caller's remote address,
            // which replaces any earlier session of this user from that address.
            token = restLogon(user, password);        
        } catch(Exception ex) {
            logger.error(new StringBuilder("[logon] ").append(ex.getMessage()).toString());
            
            // A failure that is not already a WSException becomes one with status 400 and the
            // failure message as its text/html body.
            throw (ex instanceof WSException) ? (WSException) ex : new WSException(ex.getMessage());
        }

        return token;
    }
    
    /**
     * As a void method it gives an empty success response; an unknown or already-expired token is
     * ignored without error.
     */
    @POST
    @Path("/logout")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    public void logout(@FormParam("token") String token) {
    	
        logger.info("[logout]");

        // Only an empty token is refused here; whether the token exists is not checked.
        if (CxfJavaUtils.isValeurVide(token)) {
            throw new WSBase.WSException("SAAS EXCEPTION: No token!", Response.Status.BAD_REQUEST);
        }
        
        restLogout(token);
    }
    
    /**
     * Free Registration: sends a free license key by mail
     * @param email
     * @return the JSONP result
     */
    @GET
    @Path("/getFreeLicense")
    @Produces({"application/x-javascript", MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public synchronized JSONWithPadding getFreeLicense(@QueryParam("jsoncallback") @DefaultValue("fn") String jsoncallback,
                                        @QueryParam("email") String email) {

        logger.info("[registerLicense]");

        // Tags the log lines of this request with the thread id until the pop in finally; push and
        // pop must stay paired, or the tag stays on the thread for its next request.
        NDC.push(new StringBuilder("[Thread=").append(Thread.currentThread().getId()).append("]").toString());
        Logger.getRootLogger().info(new StringBuilder("[getFreeLicense] start-----------------------------------------------------------------------").toString());
        
        JSONObject jsonResult;
        GenericEntity<String> result;
        try {
        	
            // Thrown inside the try, so the catch below turns it into a JSONP error payload rather
            // than an HTTP error.
            if (CxfJavaUtils.isValeurVide(email)) {
                throw new CxfException("Input parameter 'email' is empty!");
            }
            
            // Runs under the shared web-service profile with admin rights; the first call on this
            // resource also builds and caches that profile.
            CxfBusinessContext context = createWSContext();
            
            CxsApplicationLicenseBusiness applicationLicenseBusiness = new CxsApplicationLicenseBusiness(context);
            // The business layer gets the email and the base URL of the incoming request.
            CxsApplicationLicenseInfo applicationLicenseInfo = applicationLicenseBusiness.getFreeLicence(email, CxfWebUtils.getBaseUrl(request));
            
            // Subject and body templates come from the mail type configured under the key "FREE
            // LICENSE".
            CxsMailTypeInfo mailIdmailTypeInfo = new CxsMailTypeBusiness(context).getConfigMessage("FREE LICENSE");
            
            MailMessage mailMessage = new MailMessage();
            mailMessage.setTo(email);
            // Subject and body are each evaluated as formulas against the license info just
            // returned.
            String subject = applicationLicenseBusiness.getEvaluator().evaluateFormula(applicationLicenseInfo, null, mailIdmailTypeInfo.getSubject());
            mailMessage.setSubject(subject);
            String content = applicationLicenseBusiness.getEvaluator().evaluateFormula(applicationLicenseInfo, null, mailIdmailTypeInfo.getMessage());
            mailMessage.setContent(content, true);

            CxfMailSender mailSender = new CxfMailSender (context.getMailConfig());
            // The mail is sent before the success reply is built, so a send failure lands in the
            // catch and the caller gets an error payload.
            mailSender.sendMessage(mailMessage);
            
            // JSONObject.quote escapes the message, so the payload is always one key, data,
            // holding a JSON string.
            result = new GenericEntity<String>("{\"data\":"+JSONObject.quote("License key sent to "+email+".")+"}") {};
            
            // Wraps the JSON in the callback for JSONP, for example fn({...}) with the default
            // callback fn.
            return new JSONWithPadding(result, jsoncallback);
            
        } catch(Exception ex) {
           
            logger.error(new StringBuilder("[getFreeLicense] ").append(ex.getMessage()).toString());
            
            // Error path: the reply becomes {"error": message} inside the same callback.
            jsonResult = new JSONObject();
            try {
                jsonResult.put("error", ex.getMessage());

            } catch (Exception e) {
                // Used only if building the JSONObject fails; the message is then placed into a
                // hand-built string.
                result = new GenericEntity<String>("{\"error\":\""+ex.getMessage()+"\"}") {};
                return new JSONWithPadding(result, jsoncallback);
            }
            
            // Passes a plain String here, unlike the GenericEntity used on the other return paths.
            return new JSONWithPadding(jsonResult.toString(), jsoncallback);
            
        } finally {
            
            // Runs on every exit path, success or error, so entity managers from this request are
            // cleared before the thread serves another one.
            CxfJPA.clearAllEM();
            
            Logger.getRootLogger().info(new StringBuilder("[getFreeLicense] end").toString());
            NDC.pop();
        }
    }
    
    /**
     * Free Registration of an extern profile
     * @param email
     * @return the JSONP result
     */
    @GET
    @Path("/registerExternProfil")
    @Produces({"application/x-javascript", MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public synchronized JSONWithPadding registerExternProfil(@QueryParam("jsoncallback") @DefaultValue("fn") String jsoncallback,
                                        @QueryParam("civilite") String civilite,
                                        @QueryParam("nom") String nom,
                                        @QueryParam("prenom") String prenom,
                                        @QueryParam("societe") String societe,
                                        @QueryParam("service") String service,
                                        @QueryParam("adr1") String adr1,
                                        @QueryParam("adr2") String adr2,
                                        @QueryParam("cp") String cp,
                                        @QueryParam("ville") String ville,
                                        @QueryParam("pays") String pays,
                                        @QueryParam("email") String email,
                                        @QueryParam("tel") String tel,
                                        @QueryParam("portable") String portable) {

        logger.info("[registerExternProfil]");

        // The callback must look like a JavaScript name, with optional dotted parts: for example
        // "a.b" is kept, while "1x", an empty value or null falls back to fn.
        if (jsoncallback == null || !jsoncallback.matches("[A-Za-z_$][A-Za-z0-9_$.]*")) {
            jsoncallback = "fn";
        }

        NDC.push(new StringBuilder("[Thread=").append(Thread.currentThread().getId()).append("]").toString());
        Logger.getRootLogger().info(new StringBuilder("[registerExternProfil] start-----------------------------------------------------------------------").toString());
        
        JSONObject jsonResult;
        GenericEntity<String> result;
        try {
        	
            // Only nom, prenom and email are required, and all three are checked before any
            // context or database work.
            if (CxfJavaUtils.isValeurVide(nom)) {
            	throw new CxfException("Input parameter 'nom' is empty!");
            }
            if (CxfJavaUtils.isValeurVide(prenom)) {
            	throw new CxfException("Input parameter 'prenom' is empty!");
            }
            if (CxfJavaUtils.isValeurVide(email)) {
                throw new CxfException("Input parameter 'email' is empty!");
            }

            // Holds only the non-empty fields, so omitted parameters produce no key at all rather
            // than empty strings.
            JSONObject jsonExternProfil = new JSONObject();
            if (CxfJavaUtils.isValeurNonVide(civilite)) {
            	jsonExternProfil.put("civilite", civilite);
            }
            if (CxfJavaUtils.isValeurNonVide(nom)) {
            	jsonExternProfil.put("nom", nom);
            }
            if (CxfJavaUtils.isValeurNonVide(prenom)) {
            	jsonExternProfil.put("prenom", prenom);
            }
            if (CxfJavaUtils.isValeurNonVide(societe)) {
            	jsonExternProfil.put("societe", societe);
            }
            if (CxfJavaUtils.isValeurNonVide(service)) {
            	jsonExternProfil.put("service", service);
            }
            if (CxfJavaUtils.isValeurNonVide(adr1)) {
            	jsonExternProfil.put("adr1", adr1);
            }
            if (CxfJavaUtils.isValeurNonVide(adr2)) {
            	jsonExternProfil.put("adr2", adr2);
            }
            if (CxfJavaUtils.isValeurNonVide(cp)) {
            	jsonExternProfil.put("cp", cp);
            }
            if (CxfJavaUtils.isValeurNonVide(ville)) {
            	jsonExternProfil.put("ville", ville);
            }
            if (CxfJavaUtils.isValeurNonVide(pays)) {
            	jsonExternProfil.put("pays", pays);
            }
            if (CxfJavaUtils.isValeurNonVide(email)) {
            	jsonExternProfil.put("email", email);
            }
            if (CxfJavaUtils.isValeurNonVide(tel)) {
            	jsonExternProfil.put("tel", tel);
            }
            if (CxfJavaUtils.isValeurNonVide(portable)) {
            	jsonExternProfil.put("portable", portable);
            }
            
            CxfBusinessContext context = createWSContext();
            CxsProfilBusiness profilBusiness = new CxsProfilBusiness(context);
            
            // The profile is passed as a JSON string together with the email and the request's
            // base URL.
            profilBusiness.registerExternProfile(email, jsonExternProfil.toString(), CxfWebUtils.getBaseUrl(request));
            
            // The success text says an activation mail was sent; as above, quote escapes the
            // message, including the email.
            result = new GenericEntity<String>("{\"data\":"+JSONObject.quote("Activation mail sent to "+email+".")+"}") {};
            
            return new JSONWithPadding(result, jsoncallback);
            
        } catch(Exception ex) {
           
            // Same error handling as getFreeLicense: a JSONP error object, with a hand-built
            // string only if the JSONObject cannot be filled.
            logger.error(new StringBuilder("[registerExternProfil] ").append(ex.getMessage()).toString());
            
            jsonResult = new JSONObject();
            try {
                jsonResult.put("error", ex.getMessage());

            } catch (Exception e) {
                result = new GenericEntity<String>("{\"error\":\""+ex.getMessage()+"\"}") {};
                return new JSONWithPadding(result, jsoncallback);
            }
            
            return new JSONWithPadding(jsonResult.toString(), jsoncallback);
            
        } finally {
            
            // As in getFreeLicense, cleanup and the NDC pop run whether the registration succeeded
            // or failed.
            CxfJPA.clearAllEM();
            
            Logger.getRootLogger().info(new StringBuilder("[registerExternProfil] end").toString());
            NDC.pop();
        }
    }

}
