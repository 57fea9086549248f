package Menus;

import General.Estimator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Help submenu of tutorials: the main tutorial, then every HTML page in ./Extras/Tutorials, each
 * shown in the help viewer.
 */
public class TutorialsMenu extends subMenu {

    public subMenu MakeMenu() {

        ArrayList prompts = new ArrayList();
        ArrayList actions = new ArrayList();

        prompts.add("EstimatorVJ Tutorial");
        actions.add(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                Estimator.ShowTutorial();
            }
        });

        // listFiles returns null if the folder is missing or unreadable. The menu then holds only
        // the main tutorial.
        File[] files = new File("./Extras/Tutorials").listFiles();
        if (files != null) {
            // Sorted by pathname, so pages appear alphabetically after the main tutorial.
            Arrays.sort(files);
            for (int ct = 0; ct < files.length; ct++) {
                // Final so each listener opens its own page.
                final String fileName = files[ct].getName();
                String lower = fileName.toLowerCase();
                // The extension check ignores case, so "A.HTM" is listed too.
                if (!lower.endsWith(".htm") && !lower.endsWith(".html"))
                    continue;
                // The page name without its extension is the menu prompt and the viewer title.
                final String title = fileName.substring(0, fileName.lastIndexOf('.')).replace(';', ' ').replace(':', ' ');
                // For example, "Part 1;Setup.html" becomes the prompt "Part 1 Setup".
                prompts.add(title);
                actions.add(new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        Estimator.ShowHelpFile(title, "null", "file:./Extras/Tutorials/" + fileName);
                    }
                });
            }
        }

        CreateMenu("Tutorials", prompts.toArray(), (ActionListener[]) actions.toArray(new ActionListener[0]));
        return this;
    }
}
