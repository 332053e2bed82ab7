/*
 * Holds one static list of automation nodes for the app; it is null until same-package code
 * assigns it.
 */
package pl.renrevan.mctreader;

import java.util.List;

public class AutonomicModeContainer {

    static List<AutomationNodes> AutomationNodesList;
    public static List<AutomationNodes> AutomationNodesList() {
        return AutomationNodesList;
    }



}
