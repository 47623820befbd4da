package de.dalrivex.erp.wb.jedp.viewer.tests;

import static org.junit.Assert.fail;

import de.dalrivex.erp.wb.jedp.viewer.Activator;

import java.util.concurrent.Callable;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.Before;

/**
 * Runs off the UI thread: widgets are used through ui(...), and each test starts in a freshly
 * opened viewer perspective with default preferences and no saved queries.
 */
public abstract class UiTest {

	public static final String VIEW = "de.dalrivex.erp.wb.jedp.viewer.view.";

	protected static Display display() {
		return PlatformUI.getWorkbench().getDisplay();
	}

	protected static <T> T ui(Callable<T> callable) {
		if (Display.getCurrent() != null) {
			try {
				return callable.call();
			} catch (RuntimeException | Error e) {
				throw e;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		Object[] result = new Object[1];
		Throwable[] error = new Throwable[1];
		java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
		display().asyncExec(() -> {
			try {
				result[0] = callable.call();
			} catch (Throwable t) {
				error[0] = t;
			} finally {
				done.countDown();
			}
		});
		try {
			// a native dialog left open stops the UI thread: Escape closes it, and the test fails
			if (!done.await(30, java.util.concurrent.TimeUnit.SECONDS)) {
				for (int i = 0; i < 3 && !done.await(2, java.util.concurrent.TimeUnit.SECONDS); i++) {
					key(SWT.ESC, (char) SWT.ESC);
				}
				done.await();
				fail("the UI was blocked");
			}
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		if (error[0] instanceof Error) {
			throw (Error) error[0];
		}
		if (error[0] != null) {
			throw new RuntimeException(error[0]);
		}
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	protected static void run(Runnable runnable) {
		ui(() -> {
			runnable.run();
			return null;
		});
	}

	protected static void waitUntil(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			if (Boolean.TRUE.equals(ui(condition))) {
				return;
			}
			sleep(100);
		}
		fail("timed out waiting until " + what);
	}

	/** Waits until actual gives expected, and fails with the last value it gave. */
	protected static void waitEquals(Object expected, Callable<Object> actual) {
		long end = System.currentTimeMillis() + 20000;
		Object last = null;
		while (System.currentTimeMillis() < end) {
			last = ui(actual);
			if (expected.equals(last)) {
				return;
			}
			sleep(100);
		}
		org.junit.Assert.assertEquals(expected, last);
	}

	/** The texts of all labels in the window, for a failure message. */
	protected static List<String> labels(Control root) {
		List<String> texts = new ArrayList<>();
		for (Label label : controls(root, Label.class)) {
			texts.add(label.getText());
		}
		for (CLabel label : controls(root, CLabel.class)) {
			texts.add(label.getText());
		}
		return texts;
	}

	protected static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	protected static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	@SuppressWarnings("unchecked")
	protected static <V extends IViewPart> V view(String name) {
		return (V) ui(() -> page().showView(VIEW + name));
	}

	protected static IPreferenceStore store() {
		return Activator.getDefault().getPreferenceStore();
	}

	@Before
	public void freshPerspective() throws Exception {
		run(() -> {
			for (Shell shell : display().getShells()) {
				if (shell != PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell() && shell.isVisible()) {
					shell.close();
				}
			}
			page().closeAllPerspectives(false, false);
			for (String key : new String[] { "EditMode", "MarkAdditionalChanges", "MarkAdditionalChangesDuration",
					"RememberAssignmentsFlag", "TableFlag", "ExportFields", "ExportFieldSeparator", "FIELD4", "TABLE2" }) {
				store().setToDefault(key);
			}
		});
		Activator.getQueryPreferences().removeNode();
		Activator.getQueryPreferences().flush();
		run(() -> {
			try {
				PlatformUI.getWorkbench().showPerspective("de.dalrivex.erp.wb.jedp.viewer.perspective",
						PlatformUI.getWorkbench().getActiveWorkbenchWindow());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** Clicks a row the way a user does: the row is selected and the table tells its listeners. */
	protected static void selectRow(Table table, int index) {
		run(() -> {
			table.setSelection(index);
			Event event = new Event();
			event.item = table.getItem(index);
			table.notifyListeners(SWT.Selection, event);
		});
	}

	/** The index of the first row whose text in the column equals text, or -1. */
	protected static int rowOf(Table table, int column, String text) {
		return ui(() -> {
			for (int i = 0; i < table.getItemCount(); i++) {
				if (text.equals(table.getItem(i).getText(column))) {
					return i;
				}
			}
			return -1;
		});
	}

	/** Waits for a row whose text in the column equals text, and gives its index. */
	protected static int row(Table table, int column, String text) {
		waitUntil("a row " + text, () -> rowOf(table, column, text) >= 0);
		return rowOf(table, column, text);
	}

	protected static void click(Widget widget) {
		run(() -> widget.notifyListeners(SWT.Selection, new Event()));
	}

	/** The button with the given text below root, or null. */
	protected static Button button(Control root, String text) {
		if (root instanceof Button && text.equals(((Button) root).getText())) {
			return (Button) root;
		}
		if (root instanceof Composite) {
			for (Control child : ((Composite) root).getChildren()) {
				Button found = button(child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Whether a label below root shows the text. */
	protected static boolean shows(Control root, String text) {
		if ((root instanceof Label && text.equals(((Label) root).getText()))
				|| (root instanceof CLabel && text.equals(((CLabel) root).getText()))) {
			return root.isVisible();
		}
		if (root instanceof Composite) {
			for (Control child : ((Composite) root).getChildren()) {
				if (shows(child, text)) {
					return true;
				}
			}
		}
		return false;
	}

	protected static Shell workbenchShell() {
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();
	}

	/** Waits for a new shell with the given title, such as a dialog a user action opened. */
	protected static Shell shell(String title) {
		Shell[] found = new Shell[1];
		waitUntil("a shell titled " + title, () -> {
			for (Shell shell : display().getShells()) {
				if (title.equals(shell.getText()) && shell.isVisible()) {
					found[0] = shell;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** The action with the given text on a view's toolbar or menu, run as a click on it runs it. */
	protected static void runAction(IViewPart view, String text) {
		IAction action = ui(() -> {
			IMenuManager menu = view.getViewSite().getActionBars().getMenuManager();
			menu.updateAll(true);
			List<IContributionItem> items = new ArrayList<>(List.of(view.getViewSite().getActionBars().getToolBarManager().getItems()));
			items.addAll(List.of(menu.getItems()));
			for (IContributionItem item : items) {
				if (item instanceof ActionContributionItem && text.equals(((ActionContributionItem) item).getAction().getText())) {
					return ((ActionContributionItem) item).getAction();
				}
			}
			return null;
		});
		if (action == null) {
			fail("no action " + text);
		}
		run(() -> {
			if ((action.getStyle() & IAction.AS_CHECK_BOX) != 0) {
				action.setChecked(!action.isChecked());
			}
			action.run();
		});
	}

	/** The controls of a type below root, in the order they were made. */
	protected static <C extends Control> List<C> controls(Control root, Class<C> type) {
		List<C> found = new ArrayList<>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Composite) {
			for (Control child : ((Composite) root).getChildren()) {
				found.addAll(controls(child, type));
			}
		}
		return found;
	}

	/** A private member of the code under test, such as a view's widget. */
	@SuppressWarnings("unchecked")
	protected static <T> T field(Object owner, String name) {
		try {
			java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Chooses the item of a combo as a user does. */
	protected static void choose(org.eclipse.swt.widgets.Combo combo, String item) {
		run(() -> {
			combo.select(combo.indexOf(item));
			combo.notifyListeners(SWT.Selection, new Event());
		});
	}

	/** Ticks the check box of a table row as a user does. */
	protected static void check(Table table, int index) {
		run(() -> {
			table.getItem(index).setChecked(true);
			Event event = new Event();
			event.item = table.getItem(index);
			event.detail = SWT.CHECK;
			table.notifyListeners(SWT.Selection, event);
		});
	}

	/** Whether the status line of the workbench window shows the text. */
	protected static boolean statusShows(String text) {
		return shows(workbenchShell(), text);
	}

	/**
	 * Answers the native file dialog that an action queued before opens: Return, after typing the
	 * path into its location field (Ctrl+L) when one is given; again until the dialog has closed.
	 */
	protected static void answerFileDialog(String path) {
		for (int i = 0; i < 5; i++) {
			sleep(1500);
			if (path != null) {
				Event control = new Event();
				control.type = SWT.KeyDown;
				control.keyCode = SWT.CTRL;
				display().post(control);
				key(0, 'l');
				control.type = SWT.KeyUp;
				display().post(control);
				sleep(300);
			}
			type(path == null ? "" : path);
			java.util.concurrent.CountDownLatch closed = new java.util.concurrent.CountDownLatch(1);
			display().asyncExec(closed::countDown);
			try {
				if (closed.await(3, java.util.concurrent.TimeUnit.SECONDS)) {
					return;
				}
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Types text and presses Return through the window system, as into a native file dialog. */
	protected static void type(String text) {
		for (char c : text.toCharArray()) {
			key(0, c);
		}
		key(SWT.CR, '\r');
	}

	private static void key(int keyCode, char character) {
		for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
			Event event = new Event();
			event.type = type;
			event.keyCode = keyCode;
			event.character = character;
			display().post(event);
		}
		sleep(30);
	}
}
