/*
 * Drives a JFace installer wizard around one shared `InstallConfigInfo` model. The constructor
 * builds default paths or loads a saved `config.xml`, and the pages read and edit that model
 * through `getAppInfo`. `reloadApplications` scans the working folder for `.war` files and syncs
 * the model's application list. The navigation overrides reroute Next and Back by page name.
 * `performFinish` then runs its steps in order: stop an existing service, check ports, save the
 * config, install in a forked progress task, then write platform scripts, shortcuts, a browser
 * launch and a remote install trace. `main` sets up file logging, shows a small splash shell with
 * a mirrored logo, and opens the wizard dialog on it.
 */
package com.jalreria.app.CXInstaller.wizard;

import com.jalreria.app.CXInstaller.InstallerUtils;
import com.jalreria.app.CXInstaller.SWTUtils;
import com.jalreria.app.CXInstaller.ZIPUtils;
import com.jalreria.app.CXInstaller.i18n.Messages;
import com.jalreria.app.CXInstaller.model.ConfigWebAppInfo;
import com.jalreria.app.CXInstaller.model.InstallConfigInfo;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.core.impl.provider.entity.FormMultivaluedMapProvider;
import com.sun.jersey.core.impl.provider.entity.StringProvider;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

/**
 * Page names compared in the navigation methods must match the names the page classes give
 * themselves, because every routing decision here is a case-insensitive string comparison.
 */
public class InstallWizard extends Wizard {

    private final static Logger logger = Logger.getLogger(InstallWizard.class);
    /**
     * The single model that all pages and the install worker share; the constructor may replace it
     * wholesale with a loaded config, so it is only stable once construction ends.
     */
    private InstallConfigInfo appInfo;
    /**
     * Scratch copy edited by the per-application pages; it is created lazily by its getter and
     * then refilled in place rather than replaced.
     */
    private ConfigWebAppInfo currentEditWebAppConfig;

    /**
     * Defaults place the home folder beside the working folder: with working folder /opt/setup the
     * home becomes /opt/HOME, and the JDK and server folders are nested under it. A readable
     * `config.xml` in the working folder then overrides every default, while a null result from
     * `loadConfig` keeps them.
     */
    public InstallWizard() {
        // Changes the JVM-wide default locale before the title and any later message lookups that
        // read it.
        Locale.setDefault(new Locale("fr"));
        setWindowTitle(Messages.getAppName() + " - Setup Wizard");
        // The logo resource is chosen by module name, so a module called demo needs a bundled file
        // named logo_demo.png.
        setDefaultPageImageDescriptor(ImageDescriptor.createFromFile(InstallWizard.class, "/com/jalreria/app/CXInstaller/resources/logo_" + InstallerUtils.getModuleNameToInstall() + ".png"));
        setNeedsProgressMonitor(true);
        appInfo = new InstallConfigInfo();
        // by default, go parent folder
        appInfo.setCxHome(new File(InstallerUtils.getCurrentDir()).getParent() + InstallerUtils.fileSeparator + "HOME");
        // Both server paths are derived from the home folder just set, so they follow it only at
        // this point; a later change to the home folder does not move them.
        appInfo.getJavaServer().setJdkHome(appInfo.getCxHome() + InstallerUtils.fileSeparator + InstallerUtils.getJdkDestinationFolder());
        appInfo.getJavaServer().setTomcatHome(appInfo.getCxHome() + InstallerUtils.fileSeparator + InstallerUtils.getTomcatDestinationFolder());
        // load config file if exist
        if (new File(InstallerUtils.getCurrentDir(), "config.xml").exists()) {
            InstallConfigInfo lAppInfo = InstallerUtils.loadConfig(getShell());
            if (lAppInfo != null) {
                appInfo = lAppInfo;
                // Every loaded application starts unchecked, so nothing from a previous run is
                // preselected for install, browser launch or install trace.
                for (ConfigWebAppInfo webAppInfo : appInfo.getConfigs()) {
                    webAppInfo.setChecked(false);
                }
            }
        }
    }

    /**
     * Runs inside the wizard container with fork and cancel enabled, so the scan happens off the
     * UI thread while the dialog shows progress. It makes two passes: it adds or refreshes a
     * config for each recognised war, then drops configs whose war is gone. Errors inside the task
     * are alerted there; the outer catch handles errors that `run` itself throws.
     */
    protected void reloadApplications() {
        try {
            getContainer().run(true, true, new IRunnableWithProgress() {

                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    try {
                        // first step detect files
                        String[] fileNames = new File(InstallerUtils.getCurrentDir()).list();
                        // The task total equals the number of folder entries, and each entry,
                        // whether it is a war or not, advances the bar by one.
                        monitor.beginTask("Detecting applications...", fileNames.length);
                        for (int i = 0; i < fileNames.length; i++) {
                            monitor.setTaskName(fileNames[i]);
                            monitor.worked(1);
                            // The suffix test is case-insensitive, so both App.war and App.WAR are
                            // inspected.
                            if (fileNames[i].toLowerCase().endsWith(".war")) {
                                InstallerUtils.threadSleep(500);
                                // Type is decided by the first marker found: 0 for JalreriaCX.html,
                                // 1 for Chronolist.html, 2 for the four App*.class files together.
                                // It is used as an index into the shortcut icon array, which holds
                                // exactly three entries, so a new type needs a new icon.
                                int warType = -1;
                                // The markers are tried in order, so a war that contains both of
                                // the first two files is classed as type 0.
                                if (ZIPUtils.containsFile(InstallerUtils.getCurrentDir() + "/" + fileNames[i], "JalreriaCX.html")) {
                                    warType = 0;
                                } else if (ZIPUtils.containsFile(InstallerUtils.getCurrentDir() + "/" + fileNames[i], "Chronolist.html")) {
                                    warType = 1;
                                } else if (ZIPUtils.containsFiles(InstallerUtils.getCurrentDir() + "/" + fileNames[i],
                                        Arrays.asList(new String[]{"AppClientInit.class", "AppServerInit.class", "AppSharedUtils.class", "AppBusinessFacade.class"}))) {
                                    warType = 2;
                                }
                                // Wars without any marker are skipped entirely and get no config.
                                if (warType != -1) {
                                    // Drops the four-character suffix, so Demo.war gives the
                                    // application name Demo.
                                    String webAppName = fileNames[i].substring(0, fileNames[i].length() - 4);
                                    // An existing config is reused so its saved settings survive a
                                    // rescan; only a new one gets a default config folder, such as
                                    // HOME/Demo under the home folder.
                                    ConfigWebAppInfo existingWebApp = appInfo.getConfig(webAppName);
                                    if (existingWebApp == null) {
                                        ConfigWebAppInfo newWebApp = new ConfigWebAppInfo();
                                        newWebApp.setName(webAppName);
                                        newWebApp.setConfigHome(appInfo.getCxHome() + InstallerUtils.fileSeparator + webAppName);
                                        appInfo.getConfigs().add(newWebApp);
                                        existingWebApp = newWebApp;
                                    }
                                    // Versions and type are refreshed on every scan. The new
                                    // version is read from the war in the working folder, and the
                                    // old one from the deployed copy under the server folder with
                                    // the same name.
                                    existingWebApp.setNewVersion(InstallerUtils.getCXVersionToInstall(InstallerUtils.getCurrentDir() + "/" + fileNames[i]));
                                    existingWebApp.setOldVersion(InstallerUtils.getCXVersion(appInfo.getJavaServer().getTomcatHome(), webAppName));
                                    existingWebApp.setType(warType);
                                }
                            }
                        }
                        // second step, remove old config for application that don't exist anymore
                        monitor.setTaskName("Deleting old configs...");
                        monitor.worked(1);
                        InstallerUtils.threadSleep(500);
                        // Matches are collected first and removed afterwards, because removing
                        // from the list while the for-each iterates it would throw
                        // `ConcurrentModificationException`.
                        List<ConfigWebAppInfo> deleteApps = new ArrayList<ConfigWebAppInfo>();
                        for (ConfigWebAppInfo configWebAppInfo : appInfo.getConfigs()) {
                            if (!new File(InstallerUtils.getCurrentDir() + "/" + configWebAppInfo.getName() + ".war").exists()) {
                                deleteApps.add(configWebAppInfo);
                            }
                        }
                        if (deleteApps.size() > 0) {
                            appInfo.getConfigs().removeAll(deleteApps);
                        }
                    } catch (Exception e) {
                        SWTUtils.alert(getShell(), e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            SWTUtils.alert(getShell(), e.getMessage());
        }
    }

    /**
     * The order of `addPage` calls is the default Next/Back order that the navigation overrides
     * fall back to; the Abandon page is first but is reached only through `performCancel`.
     */
    @Override
    public void addPages() {
        addPage(new AbandonPage());
        addPage(new WelcomePage());
        addPage(new LicencePage());
        addPage(new MainInstallPage());
        addPage(new TomcatPage());
        addPage(new ConfigMailPage());
        addPage(new AllConfigsPage());
        addPage(new WebAppMainPage());
        addPage(new WebAppDatabasePage());
        addPage(new WebAppConfigMailPage());
        addPage(new FinishPage());
    }

    @Override
    public IWizardPage getStartingPage() {
        // Without this override JFace would start on the first added page, which is the Abandon
        // page.
        return getPage("Welcome");
    }

    @Override
    public boolean performFinish() {
        // Clicking Finish anywhere but the Finish page closes the wizard without installing;
        // `canFinish` allows this on the Abandon page. Returning false in any step below keeps the
        // dialog open so the user can change settings.
        logger.info("[performFinish]");
        if (!"Finish".equalsIgnoreCase(getContainer().getCurrentPage().getName())) {
            return true;
        }
        FinishPage finishPage = (FinishPage) getContainer().getCurrentPage();
        // Copies the page's widget values into fields before any of its flags are read below.
        finishPage.screenToModel();
        // stop tomcat if windows service
        if (InstallerUtils.isWindows() && finishPage.getCreateTomcatService()) {
            try {
                // `waitFor` blocks the forked task until net stop returns, so the install below
                // never starts while the named service is still being stopped. Any failure is
                // rethrown and becomes an alert that aborts the finish.
                getContainer().run(true, true, new IRunnableWithProgress() {
                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                        monitor.beginTask("Stopping service...", 3);
                        monitor.worked(1);
                        try {
                            // Creation du fichier batch qui arrete le serveur  
                            BufferedWriter bw = new BufferedWriter(new FileWriter(new File("./stopService.bat")));
                            bw.write("net stop ");
                            bw.write(appInfo.getServiceName());
                            bw.flush();
                            bw.close();
                            monitor.worked(1);
                            // `cmd /c` resolves the batch name against the process working folder,
                            // which is where the relative `File` above was written.
                            Process process = Runtime.getRuntime().exec("cmd /c stopService.bat");
                            process.waitFor();
                            monitor.worked(1);
                        } catch (Exception e) {
                            // Wrapping the failure as `InterruptedException` makes the container's
                            // `run` throw it, so the catch below shows the message and returns
                            // false.
                            throw new InterruptedException(e.getMessage());
                        }
                    }
                });
            } catch (Exception e) {
                SWTUtils.alert(getShell(), e.getMessage());
                return false;
            }
        }
        try {
            // For each of the HTTP, admin and AJP ports, a port in use triggers a confirm, and
            // declining returns false; for example, HTTP port 8080 taken plus No keeps the user on
            // Finish. A non-numeric port makes `parseInt` throw, which is caught below.
            if (!InstallerUtils.isPortAvailable(Integer.parseInt(appInfo.getJavaServer().getTomcatPortHTTP()))
                    && !SWTUtils.confirm(getShell(), Messages.getString("CXInstaller.tomcatPortNotAvailable", appInfo.getJavaServer().getTomcatPortHTTP()))) {
                return false;
            }
            if (!InstallerUtils.isPortAvailable(Integer.parseInt(appInfo.getJavaServer().getTomcatPortADMIN()))
                    && !SWTUtils.confirm(getShell(), Messages.getString("CXInstaller.tomcatPortNotAvailable", appInfo.getJavaServer().getTomcatPortADMIN()))) {
                return false;
            }
            if (!InstallerUtils.isPortAvailable(Integer.parseInt(appInfo.getJavaServer().getTomcatPortAJP()))
                    && !SWTUtils.confirm(getShell(), Messages.getString("CXInstaller.tomcatPortNotAvailable", appInfo.getJavaServer().getTomcatPortAJP()))) {
                return false;
            }
        } catch (Exception e) {
            SWTUtils.alert(getShell(), "Error testing if ports are available : " + e.getMessage());
            return false;
        }
        try {
            // save config before install
            InstallerUtils.saveConfig(appInfo);
            // install if ok
            getContainer().run(true, true, new IRunnableWithProgress() {

                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    try {
                        // Cancellation is checked only after `doInstall` returns. The catch then
                        // rewraps this exception with the same message, so the alert reads User
                        // interrupted !.
                        InstallerUtils.doInstall(monitor, getAppInfo());
                        if (monitor.isCanceled()) {
                            throw new InterruptedException("User interrupted !");
                        }
                    } catch (Exception e) {
                        throw new InterruptedException(e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            // alert error message
            SWTUtils.alert(getShell(), e.getMessage());
            return false;
        }
        try {
            // create or start service if asked
            if (finishPage.getCreateTomcatService()) {
                logger.info("[performFinish] create tomcat service");
                // Windows with service
                if (InstallerUtils.isWindows()) {
                    // create the service
                    StringBuffer sb = new StringBuffer();
                    // The batch lines end in CRLF; `CATALINA_HOME` is set first because the
                    // `service.bat` call line expands it.
                    sb.append("Set JAVA_HOME=").append(appInfo.getJavaServer().getJdkHome()).append("\r\n");
                    sb.append("Set CATALINA_HOME=").append(appInfo.getJavaServer().getTomcatHome()).append("\r\n");
                    sb.append("call \"%CATALINA_HOME%/bin/service.bat\" install ").append(finishPage.getTomcatServiceName()).append("\r\n");
                    if (finishPage.getStartTomcatService()) {
                        sb.append("net start ").append(finishPage.getTomcatServiceName()).append("\r\n");
                    }
                    BufferedWriter bw = new BufferedWriter(new FileWriter(new File(InstallerUtils.getCurrentDir() + "/createService.bat")));
                    bw.write(sb.toString());
                    bw.flush();
                    bw.close();
                    // delete the service
                    sb = new StringBuffer();
                    sb.append("Set JAVA_HOME=").append(appInfo.getJavaServer().getJdkHome()).append("\r\n");
                    sb.append("Set CATALINA_HOME=").append(appInfo.getJavaServer().getTomcatHome()).append("\r\n");
                    // The removal script is only written here for later manual use; nothing in
                    // this method runs it.
                    sb.append("\"%CATALINA_HOME%/bin/service.bat\" remove ").append(finishPage.getTomcatServiceName()).append("\r\n");
                    bw = new BufferedWriter(new FileWriter(new File(InstallerUtils.getCurrentDir() + "/deleteService.bat")));
                    bw.write(sb.toString());
                    bw.flush();
                    bw.close();
                    // execute the bat file creating the service
                    Program.launch(new File(InstallerUtils.getCurrentDir() + "/createService.bat").getAbsolutePath());
                }
            }
            // This is a separate test rather than an else, so exactly one of the two start paths
            // applies per run.
            if (!finishPage.getCreateTomcatService()) {
                //create command to start or without service
                logger.info("[performFinish] start tomcat service");
                // The Windows start script is always written, even when it is not launched,
                // because the Start menu link below targets it.
                if (InstallerUtils.isWindows()) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("Set JAVA_HOME=").append(appInfo.getJavaServer().getJdkHome()).append("\r\n");
                    sb.append("Set CATALINA_HOME=").append(appInfo.getJavaServer().getTomcatHome()).append("\r\n");
                    sb.append("\"%CATALINA_HOME%/bin/startup.bat\"").append("\r\n");
                    BufferedWriter bw = new BufferedWriter(new FileWriter(new File(InstallerUtils.getCurrentDir() + "/startTomcat.bat")));
                    bw.write(sb.toString());
                    bw.flush();
                    bw.close();
                    if (finishPage.getStartTomcatService()) {
                        Program.launch(new File(InstallerUtils.getCurrentDir() + "/startTomcat.bat").getAbsolutePath());
                    }
                } else if (InstallerUtils.isMac()) {
                    // The Mac scripts export both `JAVA_HOME` and `JRE_HOME` as the JDK folder;
                    // `CATALINA_HOME` is a plain shell variable, which is enough because it is
                    // expanded in the same script.
                    StringBuffer sb = new StringBuffer();
                    sb.append("#!/bin/sh").append("\n");
                    sb.append("export JAVA_HOME=\"").append(appInfo.getJavaServer().getJdkHome()).append("\"\n");
                    sb.append("export JRE_HOME=\"").append(appInfo.getJavaServer().getJdkHome()).append("\"\n");
                    sb.append("CATALINA_HOME=\"").append(appInfo.getJavaServer().getTomcatHome()).append("\"\n");
                    sb.append("\n");
                    sb.append("bash \"$CATALINA_HOME/bin/startup.sh\"").append("\n");
                    BufferedWriter bw = new BufferedWriter(new FileWriter(new File(InstallerUtils.getCurrentDir() + "/startTomcat.command")));
                    bw.write(sb.toString());
                    bw.flush();
                    bw.close();
                    sb = new StringBuffer();
                    sb.append("#!/bin/sh").append("\n");
                    sb.append("export JAVA_HOME=\"").append(appInfo.getJavaServer().getJdkHome()).append("\"\n");
                    sb.append("export JRE_HOME=\"").append(appInfo.getJavaServer().getJdkHome()).append("\"\n");
                    sb.append("CATALINA_HOME=\"").append(appInfo.getJavaServer().getTomcatHome()).append("\"\n");
                    sb.append("\n");
                    sb.append("bash \"$CATALINA_HOME/bin/shutdown.sh\"").append("\n");
                    bw = new BufferedWriter(new FileWriter(new File(InstallerUtils.getCurrentDir() + "/stopTomcat.command")));
                    bw.write(sb.toString());
                    bw.flush();
                    bw.close();
                    if (InstallerUtils.isMac()) {
                        // The .command files are made executable so that launching them through
                        // `Program.launch` can run them as scripts.
                        new File(InstallerUtils.getCurrentDir() + "/startTomcat.command").setExecutable(true);
                        new File(InstallerUtils.getCurrentDir() + "/stopTomcat.command").setExecutable(true);
                    }
                    if (finishPage.getStartTomcatService()) {
                        Program.launch(new File(InstallerUtils.getCurrentDir() + "/startTomcat.command").getAbsolutePath());
                    }
                }
            }
            // create shortcut if asked
            String basePath = "http://localhost:" + appInfo.getJavaServer().getTomcatPortHTTP() + "/";
            if (InstallerUtils.isWindows()) {
                logger.info("[performFinish] Shortcuts start for Windows");
                // The paths are resolved against the process working folder, and the ",0" suffix
                // picks the first icon inside each .ico file for `IconLocation`.
                String[] icons = new String[]{
                    new File("./install/logo_jalreriaCX.ico").getAbsolutePath() + ",0",
                    new File("./install/logo_chronolist.ico").getAbsolutePath() + ",0",
                    new File("./install/logo_jalreriaCX.ico").getAbsolutePath() + ",0"
                };
                // A single VBScript collects every shortcut and is run once at the end. Favorites
                // and desktop blocks are emitted per application that has a new version, which the
                // war scan sets.
                StringBuffer sb = new StringBuffer();
                sb.append("Dim Shell, Folder, SysFile, Lnk\r\n");
                sb.append("Set Shell = CreateObject(\"WScript.Shell\")\r\n");
                // add favorites ?
                if (finishPage.getAddToFavorites()) {
                    for (ConfigWebAppInfo webAppInfo : appInfo.getConfigs()) {
                        if (webAppInfo.getNewVersion() != null) {
                            sb.append("Folder = Shell.SpecialFolders(\"Favorites\")\r\n");
                            sb.append("Set Lnk = Shell.CreateShortcut(Folder & \"\\").append(webAppInfo.getName()).append(".lnk\")\r\n");
                            sb.append("Lnk.TargetPath = \"").append(basePath).append(webAppInfo.getName()).append("\"\r\n");
                            sb.append("Lnk.IconLocation = \"").append(icons[webAppInfo.getType()]).append("\"\r\n");
                            sb.append("Lnk.Description = \"Start ").append(webAppInfo.getName()).append("\"\r\n");
                            sb.append("Lnk.Save\r\n");
                        }
                    }
                }
                // add desktop shortcut ?
                if (finishPage.getShortcutOnDesktop()) {
                    for (ConfigWebAppInfo webAppInfo : appInfo.getConfigs()) {
                        if (webAppInfo.getNewVersion() != null) {
                            sb.append("Folder = Shell.SpecialFolders(\"Desktop\")\r\n");
                            sb.append("Set Lnk = Shell.CreateShortcut(Folder & \"\\").append(webAppInfo.getName()).append(".lnk\")\r\n");
                            sb.append("Lnk.TargetPath = \"").append(basePath).append(webAppInfo.getName()).append("\"\r\n");
                            sb.append("Lnk.IconLocation = \"").append(icons[webAppInfo.getType()]).append("\"\r\n");
                            sb.append("Lnk.Description = \"Start ").append(webAppInfo.getName()).append("\"\r\n");
                            sb.append("Lnk.Save\r\n");
                        }
                    }
                }
                // add start menu shortcut
                String companyName = InstallerUtils.getCompanyNameToInstall();
                sb.append("Set SysFile = CreateObject(\"Scripting.FileSystemObject\")\r\n");
                sb.append("Folder = Shell.SpecialFolders(\"Programs\")\r\n");
                sb.append("if SysFile.FolderExists(Folder & \"\\").append(companyName).append("\") = False Then\r\n");
                sb.append("\tSysFile.CreateFolder(Folder & \"\\").append(companyName).append("\")\r\n");
                sb.append("End If\r\n");
                for (ConfigWebAppInfo webAppInfo : appInfo.getConfigs()) {
                    if (webAppInfo.getNewVersion() != null) {
                        sb.append("Set LnkApp = Shell.CreateShortcut(Folder & \"\\").append(companyName).append("\\").append(webAppInfo.getName()).append(".lnk\")\r\n");
                        sb.append("LnkApp.TargetPath = \"").append(basePath).append(webAppInfo.getName()).append("\"\r\n");
                        sb.append("LnkApp.IconLocation = \"").append(icons[webAppInfo.getType()]).append("\"\r\n");
                        sb.append("LnkApp.Description = \"Start ").append(webAppInfo.getName()).append("\"\r\n");
                        sb.append("LnkApp.Save\r\n");
                    }
                }
                // Without a service the server has no automatic start, so a Start Tomcat link to
                // the start script is added; its icon is picked by the install type index.
                if (!finishPage.getCreateTomcatService()) {
                    // not a service, add start link too
                    sb.append("Set LnkTomcat = Shell.CreateShortcut(Folder & \"\\").append(companyName).append("\\Start Tomcat.lnk\")\r\n");
                    sb.append("LnkTomcat.TargetPath = \"").append(new File("./startTomcat.bat").getAbsolutePath()).append("\"\r\n");
                    sb.append("LnkTomcat.IconLocation = \"").append(icons[InstallerUtils.getInstallType()]).append("\"\r\n");
                    sb.append("LnkTomcat.Description = \"Start Tomcat\"\r\n");
                    sb.append("LnkTomcat.Save\r\n");
                }
                // execute file
                BufferedWriter bw = new BufferedWriter(new FileWriter(new File("./shortcuts.vbs")));
                bw.write(sb.toString());
                bw.flush();
                bw.close();
                Program.launch(new File("./shortcuts.vbs").getAbsolutePath());
                logger.info("[performFinish] Shortcuts end");
            } else if (InstallerUtils.isMac() && finishPage.getShortcutOnDesktop()) {
                // add desktop shortcut ?
                String companyName = InstallerUtils.getCompanyNameToInstall();
                // Mac shortcuts go into a company folder on the user's desktop, for example
                // ~/Desktop/ACME for a company named ACME.
                String desktopDir = new StringBuffer(System.getProperty("user.home")).append("/Desktop/").append(companyName).toString();
                StringBuffer sb = new StringBuffer();
                sb.append("#!/bin/sh").append("\n");
                // The script symlinks the start and stop scripts into the desktop folder with
                // readable names.
                sb.append("mkdir \"").append(desktopDir).append("\"\n");
                sb.append("cd \"").append(desktopDir).append("\"\n");
                sb.append("ln -s ").append(InstallerUtils.getCurrentDir()).append("/startTomcat.command").append(" \"Start Tomcat\"\n");
                sb.append("ln -s ").append(InstallerUtils.getCurrentDir()).append("/stopTomcat.command").append(" \"Stop Tomcat\"\n");
                BufferedWriter bw = new BufferedWriter(new FileWriter(new File(InstallerUtils.getCurrentDir() + "/shortcuts.command")));
                bw.write(sb.toString());
                bw.flush();
                bw.close();
                new File(InstallerUtils.getCurrentDir() + "/shortcuts.command").setExecutable(true);
                // The script runs asynchronously, so the desktop folder is also created here before
                // the .webloc files below are written.
                Program.launch(new File(InstallerUtils.getCurrentDir() + "/shortcuts.command").getAbsolutePath());
                new File(desktopDir).mkdirs();
                // create links
                for (ConfigWebAppInfo webAppInfo : appInfo.getConfigs()) {
                    if (webAppInfo.getNewVersion() != null) {
                        sb = new StringBuffer();
                        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append("\n");
                        sb.append("<!DOCTYPE plist PUBLIC \"-//Apple Computer//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">").append("\n");
                        sb.append("<plist version=\"1.0\">").append("\n");
                        sb.append("<dict>").append("\n");
                        sb.append("<key>URL</key>").append("\n");
                        sb.append("<string>").append(basePath).append(webAppInfo.getName()).append("</string>").append("\n");
                        sb.append("</dict>").append("\n");
                        sb.append("</plist>").append("\n");
                        bw = new BufferedWriter(new FileWriter(new File(desktopDir + "/" + webAppInfo.getName() + ".webloc")));
                        bw.write(sb.toString());
                        bw.flush();
                        bw.close();
                    }
                }
            }
            // start app if tomcat started
            if (finishPage.getStartTomcatService()) {
                logger.info("[performFinish] Start app");
                // wait before launching browser (time to load all war files)
                InstallerUtils.threadSleep(8000);
                for (ConfigWebAppInfo webAppInfo : appInfo.getConfigs()) {
                    if (webAppInfo.isChecked()) {
                        String appPath = basePath + webAppInfo.getName();
                        Program.launch(appPath);
                        break;
                    }
                }
            }
            // trace install
            try {
                // The trace is posted for the first checked application only. Any failure is
                // logged and swallowed, so the trace can never turn a completed install into a
                // failed finish.
                for (ConfigWebAppInfo webAppInfo : appInfo.getConfigs()) {
                    if (webAppInfo.isChecked()) {
                        logger.info("[performFinish] trace install start");
                        String applicationName = webAppInfo.getName();
                        String applicationVersion = webAppInfo.getNewVersion();
                        // make REST query to add install
                        ClientConfig cc = new DefaultClientConfig();
                        cc.getClasses().add(FormMultivaluedMapProvider.class);
                        cc.getClasses().add(StringProvider.class);
                        // A new Jersey client is built per trace; the target address depends on
                        // the application type, and the two providers registered above let it send
                        // the form and read the body as text.
                        WebResource service = Client.create(cc).resource(InstallerUtils.getRegisterInstallAddress(webAppInfo.getType()));
                        MultivaluedMap<String, String> formData = new MultivaluedMapImpl();
                        formData.add("name", applicationName);
                        formData.add("version", applicationVersion);
                        ClientResponse clientResponse = service.type(MediaType.APPLICATION_FORM_URLENCODED).post(ClientResponse.class, formData);
                        // The body is read before the status is checked so that a 400 response can
                        // log the server's explanation.
                        String response = clientResponse.getEntity(String.class);
                        if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
                            logger.info("[performFinish] trace install ok");
                        } else if (clientResponse.getStatus() == ClientResponse.Status.BAD_REQUEST.getStatusCode()) {
                            logger.info("[performFinish] trace install error : " + response);
                        } else {
                            logger.info("[performFinish] trace install error : " + clientResponse.getClientResponseStatus().getStatusCode() + ": " + clientResponse.getClientResponseStatus().getReasonPhrase());
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                logger.info("[performFinish] trace install : ", e);
            }
        } catch (Exception e) {
            // Failures after a successful install are alerted, but the method still returns true
            // so the wizard closes.
            SWTUtils.alert(getShell(), e.getMessage());
        }
        return true;
    }

    /**
     * Log setup failures are swallowed so the installer can still start without a log file.
     */
    public static void main(String[] args) {

        // log4j
        try {
            PatternLayout layout = new PatternLayout("%d{yyyy-MM-dd HH:mm:ss} %x %-5p [%c]%m%n");
            // layout, file, append
            RollingFileAppender appender = new RollingFileAppender(layout, InstallerUtils.getCurrentDir() + "/log.txt", false);
            appender.setMaxFileSize("10MB");
            appender.setMaxBackupIndex(5);
            // add appender
            Logger.getRootLogger().addAppender(appender);
        } catch (Exception e) {
        }
        // Exposes the log path as a system property so other code can read it.
        System.setProperty("logfile.name", InstallerUtils.getCurrentDir() + "/log.txt");
        // log OS stats
        logger.info("[main] workDir=" + InstallerUtils.getCurrentDir());
        logger.info("[main] java.version=" + System.getProperty("java.version"));
        logger.info("[main] java.vm.info=" + System.getProperty("java.vm.info"));
        logger.info("[main] sun.arch.data.model=" + System.getProperty("sun.arch.data.model"));
        logger.info("[main] com.ibm.vm.bitmode=" + System.getProperty("com.ibm.vm.bitmode"));
        logger.info("[main] os.arch=" + System.getProperty("os.arch"));
        // create dialog
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        shell.setSize(100, 150);
        Monitor primary = display.getPrimaryMonitor();
        Rectangle bounds = primary.getBounds();
        Rectangle rect = shell.getBounds();
        // Centres the splash on the primary monitor; a 1920x1080 screen and the 100x150 shell give
        // x = 910 and y = 465.
        int x = bounds.x + (bounds.width - rect.width) / 2;
        int y = bounds.y + (bounds.height - rect.height) / 2;
        shell.setLocation(x, y);
        shell.setLayout(new FillLayout());
        final Image image = ImageDescriptor.createFromFile(InstallWizard.class, "/com/jalreria/app/CXInstaller/resources/logo_" + InstallerUtils.getModuleNameToInstall() + ".png").createImage();
        shell.addListener(SWT.Paint, new Listener() {

            public void handleEvent(Event e) {
                int x = (e.width - 48) / 2;
                int y = (e.height - 96) / 2;
                GC gc = e.gc;
                gc.drawImage(image, x, y);
                Transform tr = new Transform(e.display);
                Rectangle rect = image.getBounds();
                // The matrix flips vertically about the bottom edge of the logo: a point at y'
                // maps to 2(y+h)-y'. With y = 20 and h = 48, the copy fills rows 68 to 116,
                // directly below the original and one pixel to the right.
                tr.setElements(1, 0, 0, -1, 1, 2 * (y + rect.height));
                gc.setTransform(tr);
                gc.drawImage(image, x, y);
                gc.setTransform(null);
                // fade the mirrored image into the background
                Color background = gc.getBackground();
                // The gradient runs from a transparent background at the top of the reflection to
                // an opaque one at its bottom, so the painted rectangle makes the mirrored logo
                // fade out downward.
                Pattern p = new Pattern(e.display, x, y + rect.height, x, y + 2 * rect.height, background, 0, background, 255);
                gc.setBackgroundPattern(p);
                gc.fillRectangle(x, y + rect.height, rect.width, rect.height);
                // The pattern and transform wrap OS graphics resources and are disposed on each
                // paint, because every paint event creates new ones.
                p.dispose();
                tr.dispose();
            }
        });
        shell.open();
        // `open` blocks until the wizard closes, and only then are the splash shell and display
        // disposed.
        CXWizardDialog dlg = new CXWizardDialog(shell, new InstallWizard());
        dlg.setPageSize(600, 300);
        dlg.open();
        shell.close();
        shell.dispose();
        display.close();
        display.dispose();
    }

    /**
     * Returns the live shared model, so edits made by pages are seen by `performFinish` and the
     * install worker.
     */
    public InstallConfigInfo getAppInfo() {
        return appInfo;
    }

    @Override
    public boolean performCancel() {
        if (!"Abandon".equalsIgnoreCase(getContainer().getCurrentPage().getName())) {
            if (SWTUtils.confirm(getShell(), Messages.getString("message.confirmQuit", Messages.getAppName()))) {
                ((CXWizardDialog) getContainer()).disableCancel();
                getContainer().showPage(getPage("Abandon"));
            }
            return false;
        } else {
            return super.performCancel();
        }
    }

    @Override
    public IWizardPage getNextPage(IWizardPage page) {
        if ("Abandon".equalsIgnoreCase(page.getName())) {
            return null;
        }
        // MainInstall page
        if ("MainInstall".equalsIgnoreCase(page.getName())) {
            if (!((MainInstallPage) page).getShowTomcatDetails()) {
                // do not show tomcat page if the user already have it
                return getPage("ConfigMail");
            }
        }
        if ("AllConfigs".equalsIgnoreCase(page.getName())) {
            return getPage("Finish");
        }
        if ("WebAppConfigMail".equalsIgnoreCase(page.getName())) {
            return getPage("AllConfigs");
        }
        return super.getNextPage(page);
    }

    @Override
    public IWizardPage getPreviousPage(IWizardPage page) {
        if ("Abandon".equalsIgnoreCase(page.getName())) {
            return null;
        }
        if ("Welcome".equalsIgnoreCase(page.getName())) {
            return null;
        }
        if ("ConfigMail".equalsIgnoreCase(page.getName())) {
            if (!((MainInstallPage) getPage("MainInstall")).getShowTomcatDetails()) {
                // do not show tomcat page if the user already have it
                return getPage("MainInstall");
            }
        }

        if ("AllConfigs".equalsIgnoreCase(page.getName())) {
            return getPage("ConfigMail");
        }
        if ("Finish".equalsIgnoreCase(page.getName())) {
            return getPage("AllConfigs");
        }
        return super.getPreviousPage(page);
    }

    @Override
    public boolean canFinish() {
        if (!("Finish".equalsIgnoreCase(getContainer().getCurrentPage().getName())
                || "Abandon".equalsIgnoreCase(getContainer().getCurrentPage().getName()))) {
            return false;
        }
        return true;
    }

    public ConfigWebAppInfo getCurrentEditWebAppConfig() {
        // Lazy creation means this getter never returns null.
        if (currentEditWebAppConfig == null) {
            currentEditWebAppConfig = new ConfigWebAppInfo();
        }
        return currentEditWebAppConfig;
    }

    public void setCurrentEditWebAppConfig(ConfigWebAppInfo selWebAppConfig) {
        // Refills the one scratch instance instead of replacing it, so any page already holding
        // the object from the getter sees the new values.
        this.getCurrentEditWebAppConfig().initFrom(selWebAppConfig);
    }
}
