/*
 * Runs the browser's screens: a site list, a file list, an open-connections list, a
 * transfer-target picker and a Yes/No delete prompt, all built once when the model is bound.
 * commandAction first handles commands that act the same on every screen, then dispatches by the
 * screen that raised the command. Opening a site or a folder is handed to run() on a new thread,
 * which chooses its work from currentScreen and, for sites, from selectedSite, so both must be set
 * before the thread starts. Network failures from either path become error alerts that return to a
 * previous screen.
 */
package com.mm.myftp;

import com.velrero.AppModel;
import com.velrero.BaseScreen;
import com.velrero.IconList;
import com.mm.ftp.protocol.FtpClient;
import com.mm.ftp.protocol.FtpSettings;
import com.mm.ftp.protocol.NetException;
import com.velrero.listing.FileListScreen;
import com.mm.logging.LogScreen;
import com.velrero.login.LoginScreen;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Screen that implements the browser.
 * Actions are divided to screen actions and site actions.
 * Main screens:
 * 1) List of sites
 * 2) List of files in a site
 * 3) List of open connections
 */
public class SiteBrowser extends BaseScreen {
  
  // list of browser screen (that user can return to from child screens)
  private IconList sitesList = null;
  private IconList connectionsList = null;
  private IconList targetList = null;
  private List confirmList = null;
  private FileListScreen filesList = null;
  /**
   * Set by each show method; run() reads it to decide between connecting to a site and opening a
   * folder, and onChildReturn falls back to it.
   */
  private Displayable currentScreen = null;
  /**
   * When non-null, run() connects to this site instead of the highlighted one; it holds
   * credentials entered on the login screen.
   */
  private FtpSettings selectedSite = null;
  private Image serverImage = null;
  /**
   * 70 s keeps the wait alert up while the worker thread connects; connectTo replaces it when
   * done.
   */
  private static int TIMEOUT = 70000;
  
  // main menu commands
  public static final Command editCommand =
    new Command("Edit", Command.SCREEN, 1);
  public static final Command addCommand =
    new Command("Add", Command.SCREEN, 1);
  public static final Command deleteCommand =
    new Command("Delete", Command.SCREEN, 1);
  public static final Command disconnectCommand =
    new Command("Disconnect", Command.SCREEN, 1);
  public static final Command disconnectAllCommand =
    new Command("Discon All", Command.SCREEN, 1);
  public static final Command connectCommand =
    new Command("Connect", Command.SCREEN, 1);
  public static final Command sitesCommand =
    new Command("Sites", Command.SCREEN, 1);
  public static final Command settingsCommand =
    new Command("Settings", Command.SCREEN, 1);
  public static final Command logCommand =
    new Command("Log", Command.SCREEN, 1);
  public static final Command downloadsCommand =
      new Command("Downloads", Command.SCREEN, 1);
  public static final Command connectionsCommand =
      new Command("Connections", Command.SCREEN, 1);

  public void onModelBound(AppModel model) {

    // initialize site list
    sitesList = new IconList("Sites", List.IMPLICIT);
    sitesList.addCommand(List.SELECT_COMMAND);
    sitesList.addCommand(sitesCommand);
    sitesList.addCommand(connectionsCommand);
    sitesList.addCommand(downloadsCommand);
    sitesList.addCommand(editCommand);
    sitesList.addCommand(addCommand);
    sitesList.addCommand(deleteCommand);
    sitesList.addCommand(disconnectAllCommand);
    // the About command is only on the site list
    sitesList.addCommand(aboutCommand);
    sitesList.addCommand(exitCommand);
    sitesList.setCommandListener(this);

    // initialize file listing screen
    filesList = new FileListScreen("Files", List.IMPLICIT);
    filesList.addCommand(List.SELECT_COMMAND);
    filesList.addCommand(sitesCommand);
    filesList.addCommand(connectionsCommand);
    filesList.addCommand(downloadsCommand);
    filesList.addCommand(disconnectCommand);
    filesList.addCommand(disconnectAllCommand);
    filesList.addCommand(deleteCommand);
    filesList.addCommand(logCommand);
    filesList.addCommand(exitCommand);
    filesList.setCommandListener(this);
    
    // initialize connections screen
    connectionsList = new IconList("Connections", List.IMPLICIT);
    connectionsList.addCommand(List.SELECT_COMMAND);
    connectionsList.addCommand(sitesCommand);
    connectionsList.addCommand(connectionsCommand);
    connectionsList.addCommand(downloadsCommand);
    connectionsList.addCommand(disconnectCommand);
    connectionsList.addCommand(disconnectAllCommand);
    connectionsList.addCommand(exitCommand);
    connectionsList.setCommandListener(this);
    
    // initialize connection list (used to pick the transfer target)
    targetList = new IconList("Target Connections",
        List.IMPLICIT);
    targetList.addCommand(List.SELECT_COMMAND);
    targetList.addCommand(cancelCommand);
    targetList.setCommandListener(this);
    
    // commandAction compares the chosen item's text with "Yes", so any other choice cancels.
    confirmList = new List("", List.IMPLICIT);
    confirmList.addCommand(List.SELECT_COMMAND);
    confirmList.append("Yes", null);
    confirmList.append("No", null);
    confirmList.setCommandListener(this);
    
    // If the icon cannot be loaded, serverImage stays null and sites are listed without an icon.
    try {
      serverImage = Image.createImage("/server.png");
    }
    catch (Exception e) {}
  }

  public void onStart() { showSiteList(true); }
  public void loadData() {}
  
  private void showSiteList(boolean loadList) {
    currentScreen = sitesList;
    // the connections vector holds one element more than there are
    // active connections
    SiteManager engine = (SiteManager)getModel();
    if (loadList) {
      Vector vector = engine.getSites();
      sitesList.setItems(vector, serverImage);
    }
    // The engine's vector keeps one element beyond the active connections: size 3 gives "2 Active
    // Connections", size 2 gives "1 Active Connection", size 1 or 0 keeps "Sites".
    if (engine.getConnections().size() > 1) {
      String title =
        (engine.getConnections().size() - 1) + " Active Connection";
      if (engine.getConnections().size() > 2) title += "s";
      sitesList.setTitle(title);
    }
    else sitesList.setTitle("Sites");
    getDisplay().setCurrent(sitesList);
  }

  /**
   * With loadList false the file list is redisplayed as it stands with no engine call; with true
   * the title and listing are fetched from the engine, which may throw.
   */
  private void showFiles(boolean loadList) throws NetException {
    currentScreen = filesList;
    SiteManager engine = (SiteManager)getModel();
    if (loadList) {
      filesList.setTitle(engine.getTitle());
      filesList.loadListing(engine.getListing());
    }
    getDisplay().setCurrent(filesList);
  }

  private void showConnections() throws NetException {
    currentScreen = connectionsList;
    SiteManager engine = (SiteManager)getModel();
    connectionsList.setItemsFromVector(engine.getConnections());
    getDisplay().setCurrent(connectionsList);
  }

  private void showTargets() throws NetException {
    currentScreen = targetList;
    SiteManager engine = (SiteManager)getModel();
    // The list order matches engine.getTargets(), so the selected index later picks the FtpClient
    // from that same vector.
    targetList.setItems(engine.getTargets(), null);
    getDisplay().setCurrent(targetList);
  }
  
  public void onChildReturn(BaseScreen form) {
    SiteManager engine = (SiteManager)getModel();
    if (form instanceof LoginScreen) {
      LoginScreen login = (LoginScreen)form;
      // A cancelled login goes back to the site list without reloading it.
      if (login.isConfirmed() == BaseScreen.defaultOff) {
        // back to the site list
        showSiteList(false);
        return;
      }
      // Credentials go into selectedSite and currentScreen is still the site list, so run() reuses
      // this site and connectTo now gets past its credential check unless a field was left empty.
      selectedSite.setUser(login.getUser());
      selectedSite.setPassword(login.getPassword());
      Alert alert = new Alert("Connect...");
      alert.setTimeout(TIMEOUT);
      getDisplay().setCurrent(alert, sitesList);
      (new Thread(this)).start();
    }
    else if (form instanceof SiteEditor) showSiteList(true);
    else getDisplay().setCurrent(currentScreen);
  }
  
  /**
   * Errors from any branch are shown as an alert that returns to d; the delete branch reassigns d
   * so a failed delete returns to the file list.
   */
  public void commandAction(Command c, Displayable d) {
    SiteManager engine = (SiteManager)getModel();
    try {
      if (c == connectionsCommand) showConnections();
      else if (c == disconnectAllCommand) {
        engine.closeAll();
        showSiteList(false);
      }
      else if (c == sitesCommand) showSiteList(false);
      else if (c == downloadsCommand) {
        BaseScreen form = new DownloadScreen();
        form.bindModel(engine);
        form.start(getDisplay(), this);
      }
      // 1) site list actions, SELECT -> open connection
      else if (d == sitesList) {
        if (c == List.SELECT_COMMAND) {
          // Cleared so run() reads the highlighted site rather than reusing one from an earlier
          // login.
          selectedSite = null;
          Alert alert = new Alert("Connect...");
          alert.setTimeout(TIMEOUT);
          getDisplay().setCurrent(alert, sitesList);
          (new Thread(this)).start();
        }
        else if (c == addCommand) {
          BaseScreen form = new SiteEditor();
          form.bindModel(engine);
          form.start(getDisplay(), this);
        }
        else if (c == editCommand) {
          int i = sitesList.getSelectedIndex();
          // Sites are looked up by the text shown at the selected row.
          FtpSettings site = engine.getSite(sitesList.getString(i));
          SiteEditor editor = new SiteEditor();
          editor.bindModel(engine);
          editor.setSettings(site);
          editor.start(getDisplay(), this);
        }
        else if (c == deleteCommand) {
          int i = sitesList.getSelectedIndex();
          engine.removeSite(sitesList.getString(i));
          // Removed from the engine and from the same row of the list, without reloading the list.
          sitesList.delete(i);
        }
        else super.commandAction(c, d);
      }
      // 2) connection list SELECT -> display files of selected connection
      else if (d == connectionsList) {
        if (c == List.SELECT_COMMAND) {
          engine.selectConnection(connectionsList.getSelectedIndex());
          showFiles(true);
        }
        else if (c == disconnectCommand) {
          engine.closeConnection(connectionsList.getSelectedIndex());
          showConnections();
        }
        else if (c == okCommand) getDisplay().setCurrent(sitesList);
        else super.commandAction(c, d);
      }
      // 3) file list actions
      else if (d == filesList) {
        if (c == List.SELECT_COMMAND) {
          int i = filesList.getSelectedIndex();
          // A folder is opened on the worker thread because it needs the network; a file opens the
          // target picker for a transfer.
          if (filesList.isFolder(i)) {
            Alert alert = new Alert("Wait...");
            alert.setTimeout(TIMEOUT);
            getDisplay().setCurrent(alert, filesList);
            (new Thread(this)).start();
          }
          else showTargets();
        }
        else if (c == deleteCommand) {
          int i = filesList.getSelectedIndex();
          // Folders cannot be deleted here; the command is ignored for them.
          if (filesList.isFolder(i)) return;
          String file = filesList.getName(i);
          confirmList.setTitle("Delete " + file + "?");
          getDisplay().setCurrent(confirmList);
        }
        else if (c == disconnectCommand) {
          engine.closeCurrent();
          // After closing, the connections list is shown while any remain, else the site list.
          if (engine.hasConnections()) showConnections();
          else showSiteList(false);
        }
        else if (c == logCommand) {
          LogScreen logScreen = new LogScreen();
          logScreen.bindModel(engine);
          logScreen.setLogger(engine.getCurrent().getLogger());
          logScreen.setReturnScreen(filesList);
          logScreen.start(getDisplay(), null);
        }
        else super.commandAction(c, d);
      }
      // 4) target list -> start the transfer to the selected connection
      else if (d == targetList) {
        // Cancel shows the file list again without fetching it.
        if (c == cancelCommand) showFiles(false);
        else {
          // Set so that when the download screen returns, onChildReturn's fallback shows the file
          // list.
          currentScreen = filesList;
          int i = filesList.getSelectedIndex();
          int index = targetList.getSelectedIndex();
          engine.startTransfer(filesList.getName(i),
            filesList.getSize(i), (FtpClient)engine.getTargets().elementAt(index));
          BaseScreen form = new DownloadScreen();
          form.bindModel(engine);
          form.start(getDisplay(), this);
        }
      }
      // 5) delete confirmation
      else if (d == confirmList) {
        int i = confirmList.getSelectedIndex();
        if (confirmList.getString(i).equals("Yes")) {
          // The file to delete is read again from the file list's current selection.
          i = filesList.getSelectedIndex();
          String file = filesList.getName(i);
          d = filesList;
          engine.deleteFile(file);
        }
        // The listing is reloaded after both Yes and No.
        showFiles(true);
      }
    }
    catch (NetException e) { showError(e, d); }
    catch (Exception e) { showError(new NetException(e, "", ""), d); }
  }
  
  public void showError(NetException ne, Displayable prev) {
    String message = ne.getMessage();
    // An empty message falls back to the text of the wrapped cause.
    if (message == null || message.length() == 0) {
      message = ne.getCause().toString();
    }
    Alert a = new Alert("ERROR", message, null, AlertType.ERROR);
    // The alert stays until dismissed, then prev is shown.
    a.setTimeout(Alert.FOREVER);
    getDisplay().setCurrent(a, prev);
  }
  
  /**
   * Runs on the worker thread started by run(). A site with an empty user or password opens a
   * prefilled login screen and returns; onChildReturn later starts a new thread that comes back
   * here. On success the engine's listing fills the file list, or a null listing clears it.
   */
  public void connectTo(FtpSettings site) {
    SiteManager engine = (SiteManager)getModel();
    try {
      if (site.getUser().length() == 0 ||
          site.getPassword().length() == 0) {
        LoginScreen login = new LoginScreen();
        login.bindModel(engine);
        login.setPassword(site.getPassword());
        login.setUser(site.getUser());
        login.start(getDisplay(), this);
        return;
      }
      String listing = engine.connect(site);
      if (listing == null) filesList.clear();
      else {
        filesList.loadListing(listing);
      }
      currentScreen = filesList;
      filesList.setTitle(engine.getTitle());
      getDisplay().setCurrent(filesList);
    }
    catch (NetException ne) {
      try {
        // The half-opened connection is closed; a failure while closing is ignored so the original
        // error is still shown.
        engine.closeCurrent();
      }
      catch (Exception e) {}
      showError(ne, sitesList);
    }
    catch (Exception e) {
      showError(new NetException(e, "", ""), sitesList);
    }
  }
  
  /** Run in a separate thread to open a site or a folder. */
  public void run() {
    Thread.yield();
    SiteManager engine = (SiteManager)getModel();
    // The screen recorded when the thread was started chooses the work; from any other screen the
    // thread does nothing.
    if (currentScreen == sitesList) {
      if (selectedSite == null) {
        int i = sitesList.getSelectedIndex();
        selectedSite = engine.getSite(sitesList.getString(i));
      }
      connectTo(selectedSite);
    }
    else if (currentScreen == filesList) {
      try {
        int i = filesList.getSelectedIndex();
        String name = filesList.getName(i);
        // The selected folder's name is passed to the engine, then the new folder's listing is
        // fetched and shown.
        engine.changeDirectory(name);
        showFiles(true);
      }
      catch (NetException ne) { showError(ne, filesList); }
    }
  }
}
