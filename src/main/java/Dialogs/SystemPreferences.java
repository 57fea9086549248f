/*
 * Keeps the system-wide preference values and moves them to and from a text file with one value
 * per line, through ioFile. Init picks the user's own file, falls back to one named after the
 * program, then loads it. SavePreferences always writes the user's file, so after a save the next
 * load reads that file. LoadPreferences and SavePreferences must handle the same values in the
 * same order. The look-and-feel name is kept separately through VJPreferences, and loading also
 * pushes the font and the debug flag into Constants.
 */
package Dialogs;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.ioFile;

import FileUtilities.FileUtilities_2;

import General.Global;
import General.VJPreferences;

import Project.Project_2;

import java.awt.Font;

public class SystemPreferences
  { public
    String  filename,
            backupFolder,
            restoreFolder,
            preferencesFileName,
            helpFilesFolder,
            compressionProgramPath,
            defaultTemplate         = null;
    public boolean
            wsBackupFlag,
            projectBackupFlag,
            confirmProjectBackupFlag,
            activityLogFlag,
            jobListSortFlag,
            compressProjectBackup,
            doNotConfirmAddingNewRC,
            advancedUserFlag,
            showDimensionsCompressed,
            prioritiseCost,
            ignoreRerateBeforePrinting ;
    public boolean
            ignoreUnresourcedItems    = false,
            isRCListSpringLoaded      = false,
            variableDisplayHighlighted = false,
            hideVariableWarnings      = false,
            enableBackgroundRecalculations = false,
            debugMode                 = false,
            enterSameColumn           = true,
            enterOnlyExits            = false,
            doubleOpenBracket         = true,
            doubleCurlyBracket        = true,
            formatVariables           = false,
            highlightVariables        = false;
    public int
            enterKeyAction,
            timedBackUpInterval,
            timedBackUpNumber,
            maximumUndoLevels,
            drawingsPanelWidth,
            drawingsPanelHeight,
            inactivityInterval         = 120,
            syncProjectInterval        = 1,
            variableDisplayMode        = 0,
            memoryCheckInterval        = 2;
  public String LandFName;

  public SystemPreferences()
    { Init();
      return; }

  public void Init()
  { filename = String.format("%s.preferences", General.Global.userName);
    if (!FileUtilities_2.FileExists(filename))
        filename = General.Global.programName + ".preferences";
    LoadPreferences();
    return; }

  public boolean LoadPreferences()
  { return LoadPreferences(filename); }

  /**
   * Returns true only when the file opened and its fixed part was read. Any exception during the
   * read shows a message and returns false, and some fields may already have been updated by then.
   */
  public boolean LoadPreferences(String fname)
  { boolean
      result = false;
    try
    { ioFile
        f = new ioFile(fname);
      // Each value sits on its own line in this fixed order, which is the same order
      // SavePreferences writes.
      if (f.OpenReadOnly())
      { wsBackupFlag               = Convert.StringToBoolean(f.get_line());
        backupFolder               = f.get_line();
        restoreFolder              = f.get_line();
        timedBackUpInterval        = Convert.StringToInt(f.get_line());
        enterKeyAction             = Convert.StringToInt(f.get_line());
        activityLogFlag            = Convert.StringToBoolean(f.get_line());
        helpFilesFolder            = f.get_line();
        projectBackupFlag          = Convert.StringToBoolean(f.get_line());
        confirmProjectBackupFlag   = Convert.StringToBoolean(f.get_line());
        jobListSortFlag            = Convert.StringToBoolean(f.get_line());
        compressProjectBackup      = Convert.StringToBoolean(f.get_line());
        compressionProgramPath     = f.get_line();
        maximumUndoLevels          = Convert.StringToInt(f.get_line());
        doNotConfirmAddingNewRC    = Convert.StringToBoolean(f.get_line());
        advancedUserFlag           = Convert.StringToBoolean(f.get_line());
        showDimensionsCompressed   = Convert.StringToBoolean(f.get_line());
        // The stored line is still read so that later lines stay aligned, but the next line sets
        // the field to true whatever the file held.
        prioritiseCost             = Convert.StringToBoolean(f.get_line());
	prioritiseCost             = true;
        defaultTemplate            = f.get_line();
        ignoreRerateBeforePrinting = Convert.StringToBoolean(f.get_line());

        Constants.systemFont = f.get_font();
        drawingsPanelWidth   = f.get_int_line();
        drawingsPanelHeight  = f.get_int_line();
        // From here each group is read only if the file has more lines, so files written before
        // these entries existed still load. A missing backup count becomes 5, while the other
        // fields keep their current values.
        if (!f.eof())
            timedBackUpNumber = Convert.StringToInt(f.get_line());
        else
            timedBackUpNumber = 5;
        if (!f.eof())
            inactivityInterval = Convert.StringToInt(f.get_line());
        if (!f.eof())
            isRCListSpringLoaded = f.get_boolean_line();
        // A group is read whole once its first line exists, so a file must not end partway through
        // a group.
        if (!f.eof())
        { variableDisplayMode        = f.get_int_line();
          variableDisplayHighlighted = f.get_boolean_line(); }
        if (!f.eof())
            hideVariableWarnings = f.get_boolean_line();
        if (!f.eof())
            ignoreUnresourcedItems = f.get_boolean_line();
        if (!f.eof())
            enableBackgroundRecalculations = f.get_boolean_line();
        if (!f.eof())
        { Constants.debugMode = debugMode = f.get_boolean_line();
          memoryCheckInterval = f.get_int_line(); }
        if (!f.eof())
        { enterSameColumn    = f.get_boolean_line();
          enterOnlyExits     = f.get_boolean_line();
          doubleOpenBracket  = f.get_boolean_line();
          doubleCurlyBracket = f.get_boolean_line();
          formatVariables    = f.get_boolean_line();
          highlightVariables = f.get_boolean_line(); }

        f.close();
        // Falls back to plain 8-point Arial when the stored font came back null.
        if (Constants.systemFont == null)
            Constants.systemFont = new Font("Arial", Font.PLAIN, 8);
        result = true; }
      else
      { wsBackupFlag            = true;
        backupFolder            = "/Estimate Backups";
        restoreFolder           = "/Estimate Backups";
        timedBackUpInterval     = 20;
        timedBackUpNumber       = 5;
        enterKeyAction          = 0;
        advancedUserFlag        = false;
        doNotConfirmAddingNewRC = false;
        activityLogFlag         = false;
        helpFilesFolder         = "Help Files";
        compressionProgramPath  = "";
        showDimensionsCompressed= false;
        ignoreRerateBeforePrinting = false;
        prioritiseCost          = true; }

      // Covers the unopened-file case, where nothing has assigned defaultTemplate since its null
      // initialiser.
      if (defaultTemplate == null)
          defaultTemplate = "Standard";
      LandFName = VJPreferences.Get("L&FName", "");

      // Shows or hides the memory monitor to match debugMode, on both the read path and the
      // default path.
      Constants.memoryMonitor.setVisible(debugMode); }

    catch (Exception e)
    { LMessage.Inform(null, "Unable to Load SYSTEMPREFERENCES"); }
    return result; }

  /**
   * Always saves to the user's own file, even when the settings were loaded from the program-wide
   * one.
   */
  public boolean SavePreferences()
  { return SavePreferences(String.format("%s.preferences", General.Global.userName)); }

  public boolean SavePreferences(String fname)
  { boolean
      result = false;
    ioFile
      f = new ioFile(fname);


    // This is stored before the file is created, so the look-and-feel name is kept even if the
    // file write fails.
    VJPreferences.Put("L&FName", LandFName);

    // result turns true only if the file is both created and opened; otherwise nothing is written
    // to it.
    if (f.Create())
        if (f.OpenReadWrite())
        { f.put_line(wsBackupFlag);
          f.put_line(backupFolder);
          f.put_line(restoreFolder);
          f.put_line(timedBackUpInterval);
          f.put_line(enterKeyAction);
          f.put_line(activityLogFlag);
          f.put_line(helpFilesFolder);
          f.put_line(projectBackupFlag);
          f.put_line(confirmProjectBackupFlag);
          f.put_line(jobListSortFlag);
          f.put_line(compressProjectBackup);
          f.put_line(compressionProgramPath);
          f.put_line(maximumUndoLevels);
          f.put_line(doNotConfirmAddingNewRC);
          f.put_line(advancedUserFlag);
          f.put_line(showDimensionsCompressed);
          f.put_line(prioritiseCost);
          f.put_line(defaultTemplate);
          f.put_line(ignoreRerateBeforePrinting);
          f.put_font(Constants.systemFont);
          f.put_line(drawingsPanelWidth);
          f.put_line(drawingsPanelHeight);
          f.put_line(timedBackUpNumber);
          f.put_line(inactivityInterval);
          // Saving also applies a positive inactivity interval to the running listener straight
          // away.
          if (inactivityInterval > 0 && General.Global.inActivityListener != null)
            General.Global.inActivityListener.SetDelay(inactivityInterval);
          f.put_line(isRCListSpringLoaded);
          f.put_line(variableDisplayMode);
          f.put_line(variableDisplayHighlighted);
          f.put_line(hideVariableWarnings);
          f.put_line(ignoreUnresourcedItems);
          f.put_line(enableBackgroundRecalculations);
          // debugMode and memoryCheckInterval are written as a pair because the loader reads them
          // under one end-of-file check.
          f.put_line(debugMode);
          f.put_line(memoryCheckInterval);
          // New values must be appended at the end, with a matching end-of-file check in
          // LoadPreferences, so that older files keep loading.
          f.put_line(enterSameColumn);
          f.put_line(enterOnlyExits);
          f.put_line(doubleOpenBracket);
          f.put_line(doubleCurlyBracket);
          f.put_line(formatVariables);
          f.put_line(highlightVariables);

          f.close();
          result = true; }

    return result; }

    /**
     * Opens the EditPreferences dialog on this object and returns true whatever happens in it.
     */
    public boolean EditPreferences(Project_2 thisProject)
    { EditPreferences dialog = new EditPreferences(this, thisProject); return true; } }
