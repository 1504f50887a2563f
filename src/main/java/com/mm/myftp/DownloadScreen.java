/*
 * Shows the model's transfer list and keeps it current. onModelBound builds the list and an info
 * form once. onStart fills and shows the list, and onStart and onShow each start a thread that
 * rebuilds the items every two seconds until running is cleared or no transfer is active.
 * commandAction treats the list's selected index as an index into the model's transfers vector, so
 * cancel, delete, details and log all depend on the list matching that vector's order.
 */
package com.mm.myftp;

import com.velrero.AppModel;
import com.velrero.BaseScreen;
import com.mm.logging.LogScreen;
import com.mm.myftp.download.DownloadInfo;
import com.mm.myftp.download.DownloadList;
import com.mm.myftp.download.DownloadTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class DownloadScreen extends BaseScreen implements Runnable  {
    private DownloadList downloadList = null;
    private Form infoForm = null;
    private StringItem infoItem = null;
    /**
     * Loop flag for run. It is set before each new thread starts and cleared by loadData and
     * onHide, but it is only checked after each two-second sleep.
     */
    private boolean running  = false;

    public static final Command CLOSE_COMMAND = new Command("Close",
            Command.SCREEN, 1);
    public static final Command CANCEL_COMMAND = new Command("Cancel",
            Command.SCREEN, 1);
    public static final Command DELETE_COMMAND = new Command("Delete",
            Command.SCREEN, 1);
    public static final Command LOG_COMMAND = new Command("Log",
            Command.SCREEN, 1);


    public DownloadScreen() {

    }

    /**
     * commandAction routes commands by comparing the displayable against the downloadList and
     * infoForm references built here.
     */
    public void onModelBound(AppModel model) {
        downloadList = new DownloadList("Downloads", DownloadList.IMPLICIT);
        downloadList.addCommand(DownloadList.SELECT_COMMAND);
        downloadList.addCommand(CLOSE_COMMAND);
        downloadList.addCommand(DELETE_COMMAND);
        downloadList.addCommand(CANCEL_COMMAND);
        downloadList.setCommandListener(this);

        infoForm = new Form("Info");
        infoForm.addCommand(okCommand);
        infoForm.addCommand(LOG_COMMAND);
        infoForm.setCommandListener(this);

        infoItem = new StringItem("", "");
        infoForm.append(infoItem);
    }

    /**
     * Each showing starts a new refresh thread; loadData and onHide stop it by clearing running.
     */
    public void onStart() {
        SiteManager model = (SiteManager) getModel();
        downloadList.setItemsFromVector(model.getTransfers());

        getDisplay().setCurrent(downloadList);

        running = true;
        new Thread(this).start();
    }

    public void loadData() {
        running = false;

    }


    public void onChildReturn(BaseScreen child) {

    }

    /**
     * Polls the shared transfers vector. Once isIdle finds no task connecting or downloading, it
     * refreshes one last time and ends, so refreshing only resumes after another onShow. Any
     * exception, including an interrupted sleep, ends the thread silently.
     */
    public void run() {
        SiteManager model = (SiteManager) getModel();
        try {
            while (running) {
                // 2 sec.
                Thread.sleep(2000);

                // lets refresh the list ...
                downloadList.refreshItems(model.getTransfers());

                if (model.isIdle()) {
                    // on last time ...
                    Thread.yield();
                    downloadList.refreshItems(model.getTransfers());
                    break;
                }
            }

        } catch (Exception ie) {
            // silent error
        }
    }

    public void commandAction(Command c, Displayable d) {

        SiteManager model = (SiteManager) getModel();

        if (d == downloadList) {

            if (c == CLOSE_COMMAND) {
                // und jetzt wollen wir den DownloadSeite, GANZ UNbedingt
                // close
                if (model.isLimitSockets() && !model.isIdle()) {
                    // With limitSockets set, the screen cannot be left while a transfer is active.
                    // The alert returns to the list when dismissed.
                    Alert a = new Alert("Error",
                            "There is active downloads!",
                            null, AlertType.ERROR);
                    getDisplay().setCurrent(a, downloadList);
                } else {
                    refresh();
                }
            } else if (c == CANCEL_COMMAND) {
                // An empty list has no valid selection, so the index lookup is skipped.
                if (downloadList.size() == 0) {
                    return;
                }

                int i = downloadList.getSelectedIndex();
                // Relies on the list holding the transfers in vector order.
                DownloadTask task = (DownloadTask) model.getTransfers().elementAt(i);
                task.cancel();
                // The task stays in the vector, and the list is rebuilt to show its new state.
                downloadList.setItemsFromVector(model.getTransfers());

            } else if (c == DELETE_COMMAND) {
                if (downloadList.size() == 0) {
                    return;
                }

                int i = downloadList.getSelectedIndex();
                DownloadTask task = (DownloadTask) model.getTransfers().elementAt(i);
                // The task is cancelled before it is dropped from the shared vector, which the
                // refresh thread and isIdle also read.
                task.cancel();
                model.getTransfers().removeElementAt(i);
                downloadList.setItemsFromVector(model.getTransfers());

            } else if (c == DownloadList.SELECT_COMMAND) {
                if (downloadList.size() == 0) {
                    return;
                }
                int i = downloadList.getSelectedIndex();
                DownloadTask task = (DownloadTask) model.getTransfers().elementAt(i);
                DownloadInfo info = task.getInfo();

                // The URL is appended, after a blank gap, only when the task has one.
                StringBuffer text = new StringBuffer();
                text.append("File " + info.getName() + "\n");
                text.append("Size " + info.getProgress() + "\n");
                text.append("From " + info.getSavePath() + "\n");
                text.append("To " + info.getTempPath() + "\n");
                text.append("Status " + info.getStatusText() + "\n");
                text.append("Time " + info.getElapsedTime() / 1000 + " s\n");
                if (info.getUrl() != null) {
                    text.append("\n\n" + info.getUrl());
                }

                infoItem.setText(text.toString());
                getDisplay().setCurrent(infoForm);
            }

        } else if (d == infoForm) {
            if (c == LOG_COMMAND) {
                try {
                    // Reuses the list selection that opened this form. Any failure here is
                    // ignored, and the form stays shown.
                    int i = downloadList.getSelectedIndex();

                    DownloadTask task = (DownloadTask) model
                            .getTransfers().elementAt(i);

                    LogScreen screen = new LogScreen();
                    screen.bindModel(model);
                    screen.setLogger(task.getLogger());
                    screen.setReturnScreen(infoForm);
                    screen.start(getDisplay(), null);
                } catch (Exception e) {

                }

            } else {
                // Any other command on the info form, such as OK, returns to the list.
                getDisplay().setCurrent(downloadList);
            }
        }
    }

    public void onHide() {
        running = false;
    }

    public void onShow() {
        // Restarts polling on each return to this screen.
        running = true;

        new Thread(this).start();
    }


}
