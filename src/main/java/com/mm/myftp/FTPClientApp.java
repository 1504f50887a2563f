/*
 * Drives the application lifecycle around one SiteManager engine. On the first start it builds the
 * engine, its about-box model and a circular log, then shows a splash screen that leads to the
 * site browser. A later start after a pause resumes the engine and puts back the screen saved by
 * pauseApp. The model's listener action drops the engine and ends the application.
 */
package com.mm.myftp;

import com.velrero.ActionListener;
import com.velrero.ConnectionSettings;
import com.velrero.BaseScreen;
import com.mm.logging.CircularLog;
import com.mm.logging.LogRegistry;
import com.mm.app.SplashScreen;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class FTPClientApp extends MIDlet implements ActionListener {

  private SiteManager engine;
  private Displayable savedScreen;

  Display display = null;
  private BaseScreen mainScreen = null;

  /**
   * The engine doubles as the first-start flag: it is null only before the first start and after
   * onAction, so a resume after pauseApp takes the else branch.
   */
  public void startApp() {
    if (engine == null) { // start the program from scratch
      engine = new SiteManager();
      ConnectionSettings model = new ConnectionSettings();
      LogRegistry.setInstance(new CircularLog());
      model.setName("MyFTP");
      model.setVersion("0.8.1");
      model.setStatus("UNREGISTERED");
      model.setAuthor("Alex Example");
      model.setYear("2002");
      model.setListener(this);
      model.setEmail("author@mail.example");
      engine.setModel(model);
      // Only the exact value "yes" turns the socket limit on and any other value turns it off;
      // when the property is absent the engine keeps its own setting.
      String app = getAppProperty("com.mm.myftp.limit.sockets");
      if (app != null) engine.setLimitSockets(app.equals("yes"));
      display = Display.getDisplay(this);
      try {
        SplashScreen screen = new SplashScreen();
        screen.bindModel(engine);
        screen.setLaunching(true);
        mainScreen = new SiteBrowser();
        mainScreen.bindModel(engine);
        screen.setPrevious(mainScreen);
        // Any exception while building or starting the screens is swallowed, so startApp returns
        // with nothing new shown.
        screen.start(display, null);
      }
      catch (Exception ex) {}
    }
    else { // restore the program state from a saved state
      engine.resume();
      display.setCurrent(savedScreen);
    }
  }

  public void pauseApp() {
    savedScreen = display.getCurrent();
    engine.pause();
  }

  public void destroyApp(boolean u) {}

  public void onAction() {
    engine = null;
    destroyApp(true);
    notifyDestroyed();
  }
}
