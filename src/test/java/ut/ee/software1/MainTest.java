/*
 * Tests drive the JavaFX window built by Main by switching tabs of the main TabPane and checking
 * how each tab's controls change. The toolkit starts once, and each test builds a fresh stage on
 * the FX thread. All UI work goes through onFx, which queues a FutureTask with Platform.runLater
 * and blocks until it has run, so assertions see finished updates. Nodes are found by CSS id in
 * the stage's scene.
 */
package ut.ee.software1;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.image.ImageView;
import javafx.scene.paint.Color;
import javafx.scene.web.HTMLEditor;
import javafx.stage.Stage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class MainTest {

    private Stage stage;

    @BeforeAll
    public static void startToolkit() {
        // Platform.startup may run only once per JVM, so it sits in BeforeAll; stages are built
        // per test instead.
        Platform.startup(() -> {});
    }

    private static <T> T onFx(Callable<T> step) throws Exception {
        FutureTask<T> task = new FutureTask<>(step);
        Platform.runLater(task);
        // get blocks the test thread until the FX thread has run the step, and rethrows any
        // failure wrapped in ExecutionException.
        return task.get();
    }

    private static void onFx(Runnable step) throws Exception {
        // Executors.callable adapts the Runnable to a Callable that returns null.
        onFx(Executors.callable(step));
    }

    @BeforeEach
    public void startMain() throws Exception {
        stage = onFx(() -> {
            Stage primaryStage = new Stage();
            new Main().start(primaryStage);
            return primaryStage;
        });
    }

    private <T> T node(String id) {
        // The cast is unchecked, so T comes from the caller; an unknown id gives null.
        return (T) stage.getScene().lookup("#" + id);
    }

    private void selectTab(int tab) throws Exception {
        // Indices are zero-based, and selecting through the selection model fires the same
        // listeners as a user's click.
        onFx(() -> this.<TabPane>node("tabMainPane").getSelectionModel().select(tab));
    }

    @Test
    public void startShowsTitledWindowWithFiveTabs() {
        assertEquals("Software 2 - Software testing course", stage.getTitle());
        assertEquals(5, this.<TabPane>node("tabMainPane").getTabs().size());
    }

    @Test
    public void koalaTabSwapsPicture() throws Exception {
        ImageView koalaView = node("koalaView");
        selectTab(2);
        selectTab(0);
        assertNotEquals(768, koalaView.getImage().getHeight());
        selectTab(2);
        selectTab(0);
        assertEquals(768, koalaView.getImage().getHeight());
    }

    @Test
    public void htmlEditorTabWrapsTextHidesButtonsAndDropsComboItems() throws Exception {
        HTMLEditor htmlEditor = node("htmlEditor");
        // Polls up to 100 times, 50 ms apart (about 5 s), until the editor's HTML is 72 characters
        // long, so its initial content has loaded before the tab is used.
        for (int i = 0; i < 100 && onFx(htmlEditor::getHtmlText).length() != 72; i++) {
            Thread.sleep(50);
        }
        selectTab(1);
        assertFalse(htmlEditor.getHtmlText().contains("<i><b>"));
        // Index 1 picks the second ComboBox found in the editor.
        ComboBox<?> fonts = (ComboBox<?>) htmlEditor.lookupAll("ComboBox").toArray()[1];
        int fontCount = fonts.getItems().size();
        onFx(() -> htmlEditor.setHtmlText("text"));
        selectTab(0);
        selectTab(1);
        String html = htmlEditor.getHtmlText();
        assertTrue(html.contains("<i><b>") && html.contains("1</b></i>"), html);
        assertFalse(htmlEditor.lookupAll("ToggleButton").iterator().next().isVisible());
        assertEquals(fontCount - 3, fonts.getItems().size());
        // Revisiting fontCount times checks that the item removals stop before the list is empty.
        for (int i = 0; i < fontCount; i++) {
            selectTab(0);
            selectTab(1);
        }
        assertFalse(fonts.getItems().isEmpty());
    }

    @Test
    public void textAreaTabAppendsSpace() throws Exception {
        TextArea textArea = node("textArea");
        selectTab(2);
        selectTab(0);
        selectTab(2);
        assertEquals("  ", textArea.getText());
    }

    @Test
    public void colorPickerTabLowersRedFromSecondVisit() throws Exception {
        ColorPicker colorPicker = node("colorPicker");
        Color start = colorPicker.getValue();
        selectTab(3);
        assertEquals(start, colorPicker.getValue());
        selectTab(0);
        selectTab(3);
        assertEquals(start.getRed() - .01, colorPicker.getValue().getRed(), 1e-6);
        assertEquals(.9, colorPicker.getValue().getOpacity(), 1e-6);
        onFx(() -> colorPicker.setValue(new Color(.005, 0, 0, 1)));
        selectTab(0);
        selectTab(3);
        // Red .005 is below the .01 step, so the next visit must give .805 and not a negative
        // value.
        assertEquals(.805, colorPicker.getValue().getRed(), 1e-6);
    }

    @Test
    public void progressTabShowsBar() throws Exception {
        ProgressBar progress = node("progress");
        // Hiding the bar first means the assertion proves that selecting tab 4 shows it.
        onFx(() -> progress.setVisible(false));
        selectTab(4);
        assertTrue(progress.isVisible());
    }
}
