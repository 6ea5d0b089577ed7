/*
 * Loads a JavaFX window from software2.fxml and, whenever the main tab pane's selected index
 * changes, runs testMethod to modify something on the newly selected tab. testMethod branches on
 * the tab index: it swaps the koala image, rewrites and trims the HTML editor and its toolbar,
 * pads the text area, shifts the colour picker's red channel, or re-shows the progress bar. The
 * comboIndex and launchedBefore fields carry state between calls: the listener resets comboIndex
 * before each run, and launchedBefore stays set once tab 3 has been visited.
 */
package ut.ee.software1;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Application;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.web.HTMLEditor;
import javafx.stage.Stage;

public class Main extends Application implements Initializable{

    @FXML
    public  TabPane tabMainPane;
    @FXML
    public Tab textEditorPane;
    @FXML
    public TextArea textArea;
    @FXML
    public HTMLEditor htmlEditor;
    @FXML
    public ImageView koalaView;
    @FXML
    public ColorPicker colorPicker;
    private Pane myPane;
    private Scene myScene;
    @FXML
    public ProgressBar progress;
    @FXML
    public Label covering;

    private boolean launchedBefore;
    private int comboIndex;

    @Override
    public void start(Stage primaryStage) throws Exception{
        primaryStage.setTitle("Software 2 - Software testing course");
        // The FXML is resolved relative to Main's package on the classpath.
        myPane =  FXMLLoader.load(getClass().getResource("software2.fxml"));
        myScene = new Scene(myPane);
        primaryStage.setScene(myScene);
        primaryStage.show();
    }

    public static void main(String[] args) {
        launch(args);
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        tabMainPane.getSelectionModel().selectedIndexProperty().addListener(new ChangeListener<Number>() {
            public void changed(ObservableValue<? extends Number> ov, Number oldValue, Number newValue) {
                if(newValue != oldValue){
                    // Resetting here makes the combo box numbering in testMethod start again from
                    // zero on every tab change.
                    comboIndex = 0;
                    testMethod();
                }
            }
        });
    }

    @FXML
    public void testMethod(){
        int selectedTab = tabMainPane.getSelectionModel().getSelectedIndex();
        System.out.println("User selected tab : "+selectedTab);
        if(selectedTab == 0){
            double koalaHeight = koalaView.getImage().getHeight();
            // A 768-pixel-tall image is replaced by KoalaReverted.png; any other height loads
            // Koala.jpg.
            if (koalaHeight == 768){
                Image koalaImage = new Image(Main.class.getResourceAsStream("KoalaReverted.png"));
                koalaView.setImage(koalaImage);
            }else{
                Image koalaImage = new Image(Main.class.getResourceAsStream("Koala.jpg"));
                koalaView.setImage(koalaImage);
            }
        }
        if(selectedTab == 1){
            // Unless the HTML is exactly 72 characters long, it is wrapped in italic and bold tags
            // with "1" appended.
            if (htmlEditor.getHtmlText().length() != 72){
                htmlEditor.setHtmlText("<i><b>"+htmlEditor.getHtmlText()+"1"+"</b></i>");
            }
            int i=0;
            for (Node current : htmlEditor.lookupAll("ToggleButton")){
                // Toggle buttons at even positions (0, 2, 4, …) are hidden; afterwards i holds the
                // total toggle button count.
                if((i%2) ==0){
                    current.setVisible(false);
                }
                i++;
            }
            for (Node current : htmlEditor.lookupAll("ComboBox")){
                // i is not incremented in this loop, so either every combo box is hidden or none
                // is: with 8 toggle buttons all are hidden, with 5 none are.
                if ((i%4) ==0 ){
                    current.setVisible(false);
                }
            }
            for (Node current : htmlEditor.lookupAll("ComboBox")){
                if(current instanceof ComboBox){
                    ComboBox cb = (ComboBox) current;
                    // Only the second combo box found after a tab change loses items
                    if (comboIndex == 1 && cb.getItems().size() > 4){
                        // Each removal shifts later items left, so with items A B C D E the list
                        // ends as B D; the size check ensures index 2 still exists after the first
                        // two removals.
                        cb.getItems().remove(0);
                        cb.getItems().remove(1);
                        cb.getItems().remove(2);
                    }
                    comboIndex++;
                }
            }
        }
        if (selectedTab == 2){
            // Each visit to tab 2 adds one trailing space.
            textArea.setText(textArea.getText()+" ");
        }
        if (selectedTab == 3){
            // The first visit only sets the flag; on later visits red drops by 0.01 and opacity
            // becomes 0.9.
            if(launchedBefore){
                Color mainColor = colorPicker.getValue();
                try{
                    colorPicker.setValue(new Color(mainColor.getRed()-.01, mainColor.getGreen(), mainColor.getBlue(), .9));
                }catch (IllegalArgumentException e){
                   // The Color constructor rejects components outside 0 to 1, so when red would go
                   // negative it is raised by 0.80 instead; for example, red 0.005 becomes 0.805.
                   colorPicker.setValue(new Color(mainColor.getRed()+.80, mainColor.getGreen(), mainColor.getBlue(), .9));
                    System.out.println("Oops, NPE in colorPicker tab, start again.");
                }
            }
            launchedBefore = true;
        }
        if (selectedTab == 4){
            // Hiding and then showing in the same call leaves the bar visible.
            progress.setVisible(false);
            progress.setVisible(true);
        }
    }
}
