/*
 * Keeps one shared status line for a set of registered workbench views. Views register with
 * addView, and each trigger posts a refresh to the display thread. The refresh finds the table,
 * field and data views in the list by site ID. It builds either a count summary or an error text
 * and writes it to the status line manager of every registered view. An error stays visible for
 * ERROR_DELAY milliseconds; then a timer task clears it and triggers again, which brings back the
 * summary. All state is static, so every view shares the same error, duration and timers.
 */
package de.dalrivex.erp.wb.jedp.viewer;

import de.dalrivex.ceks.jedp.EDPSession;
import de.dalrivex.erp.wb.jedp.viewer.internal.LogManager;
import de.dalrivex.erp.wb.jedp.viewer.internal.i18n.Messages;
import de.dalrivex.erp.wb.jedp.viewer.utils.DBEDPUtils;
import de.dalrivex.erp.wb.jedp.viewer.view.DataView;
import de.dalrivex.erp.wb.jedp.viewer.view.FieldView;
import de.dalrivex.erp.wb.jedp.viewer.view.TableView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.part.ViewPart;

public class StatusLine {

    /**
     * Time in milliseconds, here 4 seconds, that an error stays shown before ResetError clears it.
     */
    protected static final int ERROR_DELAY = 4000;
    /**
     * Registered views; each gets the same text on every refresh, and the list decides which
     * counts can be shown.
     */
    protected static List<ViewPart> viewParts = new ArrayList<ViewPart>();
    /**
     * The empty string means no error and selects the summary branch of the refresh.
     */
    protected static String error = "";
    /**
     * Null means no suffix; a new value only appears at the next refresh, since setDuration does
     * not trigger one.
     */
    protected static String duration = null;

    protected static Timer timer = null;
    protected static Timer imageTimer = null;

    /**
     * Reads the shared static state when it runs, not when it is queued, so several queued
     * refreshes all show the latest state.
     */
    protected static class RefreshStatusLine implements Runnable {

        @Override
        public void run() {
            TableView tableView = null;
            FieldView fieldView = null;
            DataView dataView = null;

            EDPSession session = null;

            // If two registered views share an ID, the later one in the list is used.
            for (ViewPart viewPart : viewParts) {

                if (viewPart.getViewSite().getId().equals(TableView.ID_VIEW)) {
                    tableView = (TableView) viewPart;
                    session = tableView.getActiveSession();

                } else if (viewPart.getViewSite().getId().equals(FieldView.ID_VIEW)) {
                    fieldView = (FieldView) viewPart;

                } else if (viewPart.getViewSite().getId().equals(DataView.ID_VIEW)) {
                    dataView = (DataView) viewPart;
                }
            }

            if (imageTimer != null) {
                imageTimer.cancel();
                imageTimer = null;
            }

            String message = "";
            // Counts stay empty strings for views that are not registered, so the template still
            // receives all five arguments.
            if (error.isEmpty()) {
                String tables = "";
                String fields = "";
                String records = "";
                String host = "";
                String client = "";

                if (tableView != null) {
                    tables = NLS.bind(Messages.StatusLine_15, tableView.getTableCount());
                }

                if (fieldView != null) {
                    fields = NLS.bind(Messages.StatusLine_17, fieldView.getFieldCount());
                }

                if (dataView != null) {
                    records = NLS.bind(Messages.StatusLine_19, dataView.getDataCount());
                }

                message = NLS.bind(Messages.StatusLine_message, new Object[] { host, client, tables, fields,
                        records });

                if (duration != null) {
                    message = message + " (" + duration + ")";
                }

                // Clearing the error text first keeps an earlier error from covering the summary.
                for (int i = 0; i < viewParts.size(); i++) {
                    viewParts.get(i).getViewSite().getActionBars().getStatusLineManager().setErrorMessage("");
                    viewParts.get(i).getViewSite().getActionBars().getStatusLineManager()
                            .setMessage(message);
                }

            } else {
                message = NLS.bind(Messages.StatusLine_errorMessage, error);
                for (int i = 0; i < viewParts.size(); i++) {
                    viewParts.get(i).getViewSite().getActionBars().getStatusLineManager()
                            .setErrorMessage(message);
                }

                // Cancelling the pending reset restarts the countdown, so a second error within 4
                // seconds still stays a full 4 seconds.
                if (timer != null) {
                    timer.cancel();
                }

                // A daemon timer, so its idle thread does not keep the program running.
                timer = new Timer(true);
                timer.schedule(new ResetError(), ERROR_DELAY);
            }

            // The session taken from the table view is released after every refresh, in both
            // branches.
            DBEDPUtils.releaseSession(session);
        }
    }

    /**
     * Runs on the timer's background thread; it only resets the error and calls trigger, which
     * moves the refresh back to the display thread.
     */
    protected static class ResetError extends TimerTask {

        @Override
        public void run() {
            StatusLine.error = "";
            StatusLine.trigger();
        }
    }

    /**
     * Duplicate registrations are ignored; a new view gets the current text at once.
     */
    public static void addView(ViewPart viewPart) {
        if (viewParts.contains(viewPart)) {
            return;
        }

        viewParts.add(viewPart);
        StatusLine.trigger();
    }

    /**
     * Removal triggers no refresh.
     */
    public static void removeView(ViewPart viewPart) {
        if (viewParts.contains(viewPart)) {
            viewParts.remove(viewPart);
        }
    }

    /**
     * Writes to one view only, outside the shared state, so the next refresh overwrites it.
     */
    public static void setMessage(ViewPart viewPart, String message) {
        viewPart.getViewSite().getActionBars().getStatusLineManager().setMessage(message);
    }

    public static void setErrorMessage(ViewPart viewPart, String message) {
        viewPart.getViewSite().getActionBars().getStatusLineManager().setErrorMessage(message);
    }

    public static void setError(String message) {
        LogManager.logError(message, StatusLine.class);

        StatusLine.error = message;
        StatusLine.trigger();
    }

    public static void setDuration(String duration) {
        StatusLine.duration = duration;
    }

    /**
     * With no registered views nothing is queued; an exception while posting is logged instead of
     * passed to the caller.
     */
    public static void trigger() {
        if (viewParts.size() > 0) {

            try {
                Display.getDefault().asyncExec(new RefreshStatusLine());
            } catch (Exception e) {
                LogManager.logError(e.getMessage(), e, StatusLine.class);
            }
        }
    }

    /**
     * Cancelling both timers stops a pending error reset from firing.
     */
    public static void stopTimers() {
        if (imageTimer != null) {
            imageTimer.cancel();
            imageTimer = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
