package Project;

import static General.TestSupport.Type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import General.TestSupport;
import General.Estimator;
import General.Global;

import Tables.EWSTable;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;


import org.junit.Test;

/** Project tab New, Open and Names in a fresh working folder made from the shipped skeleton, from its default template. */
public class TemplatesTest {
    static {
        TestSupport.Init();
    }

    /** The skeleton: -Dworkfolder, else its place seen from the Maven test folder target/test-work. */
    static final Path SKELETON = Paths.get(System.getProperty("workfolder", "../../src/main/workfolder"));

    @Test
    public void NewProjectFromTheShippedDefaultTemplateCostsQtyTimesRate() throws Exception {
        // A new folder inside the working directory keeps the shipped skeleton untouched and each
        // run separate.
        Path fresh = Files.createTempDirectory(Paths.get("").toAbsolutePath(), "skeleton");
        try (Stream<Path> files = Files.walk(SKELETON)) {
            for (Path f : (Iterable<Path>) files::iterator)
                if (!Files.isDirectory(f))
                    Files.copy(f, Files.createDirectories(fresh.resolve(SKELETON.relativize(f)).getParent()).resolve(f.getFileName()));
        }
        // The folder is restored in finally, so later tests see the original projects folder.
        String projectsFolder = Global.projectsFolder;
        Global.projectsFolder = fresh + "/Estdata8";
        File log = new File(Common.Constants.logFile);
        // After this delete, a log file existing at the end can only come from this test.
        log.delete();
        try {
            assertTrue(Estimator.CreateProject("TPLNEW", Global.preferences.defaultTemplate));   // as New calls it
            for (String file : new String[] {"Control", "CodelistParms", "SectionParms", "Resources"})
                assertTrue(file, new File(Global.projectsFolder + "/TPLNEW.Dir/TPLNEW." + file).exists());
            // A one-element array lets the lambda on the event thread hand the total back.
            double[] cost = new double[1];
            SwingUtilities.invokeAndWait(() -> {
                Project_2 proj = new Project_2("TPLNEW");
                assertTrue(proj.Open(true));
                proj.EditSectionList();   // Names
                proj.editSectionList.SetValueAt("A", 0, 0);
                proj.editSectionList.SetValueAt("Sitework", 0, 1);
                proj.EditSectionList();   // Names again: saved
                EWSTable ews = proj.EditEstimateSection(1);
                // Quantity 10 in column 2 and rate 25 in column 3 give 10 x 25 = 250.
                Type(ews, 0, 2, "10");
                Type(ews, 0, 3, "25");
                cost[0] = ews.td.ValueColumnTotal();
                ews.lwindow.Close();
                proj.frame.setVisible(false);
                proj.Close(false);
            });
            assertEquals(250, cost[0], 1e-9);
            assertFalse("New, Open and Names log no error", log.exists());
        } finally {
            Global.projectsFolder = projectsFolder;
        }
    }
}
