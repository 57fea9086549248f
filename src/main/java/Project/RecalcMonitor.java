/*
 * Runs a background thread that recalculates a project's resource library and worksheets, driven
 * by empty marker files called tags in a folder under the project's JOBDR directory. Tag 5 stands
 * for the resource library and tag element+101 for a worksheet element. Callers queue work with
 * TagSection, TagRCF or Recalculate, and the thread takes whichever file listFiles returns first.
 * Recalculating the library tags every existing worksheet in turn. currentSection is shared
 * between threads and polled by Activate, AbortRecalc, WaitForCurrentRecalc and RemoveAllTags,
 * while Close sets close and waits for the thread to set finished.
 */
package Project;

import Common.Constants;
import Common.Convert;
import Common.Utilities;

import FileUtilities.FileUtilities_2;

import GUI.GUI_2;

import General.Global;
import General.VJClient;

import Tables.EWSTable;

import java.io.File;

//----------------------------------------------------------------------------------------------------
// Background Recalc Manager for Projects
//----------------------------------------------------------------------------------------------------

public class RecalcMonitor {

  Project_2      thisProject;
  EWSTable     wus;
  String       filename = "RecalcMonitor";
  /**
   * -1 while idle; 5 during a library recalc, or the zero-based worksheet element during a
   * worksheet recalc.
   */
  public int   currentSection = -1;
  Thread       thread;
  /**
   * Set only by the worker thread as it exits, either on close or on a SecurityException.
   */
  public boolean finished = false;
  /**
   * While false the worker skips the queue and sleeps, so tags pile up without being processed.
   */
  public boolean active = true;
  public boolean close = false;

  @Override
  protected void finalize() throws Throwable {
    try {
      if (Constants.debugMode) System.out.println("Recalcmonitor finalized");
    } catch (Exception e) { super.finalize(); }
  }

  /**
   * Only drops references; it does not stop the worker thread.
   */
  public void dispose() {
    try {
      thread = null;
      wus = null;
      thisProject = null;
    } catch (Exception e) {}
  }

  //----------------------------------------------------------------------------------------------------
  public RecalcMonitor(Project_2 proj) {
    // thisProject must be set before Start, because TagFolder reads its JOBDR.
    thisProject = proj;
    Start();
  }

  //----------------------------------------------------------------------------------------------------
  public void Activate(boolean flag) {
    // Passing true only lets the loop resume on its next pass, after at most one 5-second sleep;
    // passing false also blocks until the running recalc returns currentSection to -1.
    active = flag;
    if (!active) {
      // AbortRecalc restores active to its value on entry, which here is already false, so the
      // worker stays paused.
      AbortRecalc();
      thisProject.Notify("Waiting for current worksheet to finish Recalc");
      while (currentSection != -1) {
        try { Thread.sleep(100); } catch (Exception e) {}
      }
    }
  }

  //----------------------------------------------------------------------------------------------------
  public void Close() {
    // The loop sees close only at its top, so the current recalc finishes first and the wait can
    // include one 5-second sleep.
    Stop();
    while (!finished) {
      try { Thread.sleep(100); } catch (Exception e) {}
    }
  }

  //----------------------------------------------------------------------------------------------------
  public void Create() {
  }

  //----------------------------------------------------------------------------------------------------
  public void DoCheck(int element) {
    // Element, lock id and tag are offset alike: element 0 uses lock and tag 101 and opens table
    // 1. If another user holds the worksheet, its tag is dropped without a recalc.
    if (!thisProject.accessControl.IsInUse(element + 101)) {
      try {
        currentSection = element;
        ShowStatus("Recalculating '" + thisProject.ElementCode(element + 1) + "'");
        thisProject.accessControl.LockFile(element + 101);
        // Kept in a field so AbortRecalc, on another thread, can set abortRecalc on this table's
        // model.
        wus = new EWSTable(thisProject, element + 1);
        wus.tableModel.Recalculate();
        wus.Close();
        wus = null;
        System.runFinalization();
        System.gc();
        // Tag is removed before the lock is released.
        RemoveTag(element + 101);
        thisProject.accessControl.UnLockFile(element + 101);
        thisProject.accessControl.SetRCCollectMode(true);
        ShowStatus("");
        // Reset on success here. If an exception is thrown, the catch below releases the table and
        // lock, drops the tag and resets currentSection.
        currentSection = -1;
      } catch (Exception e){
        // The tag is still removed on failure, so a failing worksheet is not picked again in an
        // endless loop.
        VJClient.ExceptionError(e);
        if (wus != null) {
          try { wus.Close(); } catch (Exception ex) {}
          wus = null;
        }
        RemoveTag(element + 101);
        thisProject.accessControl.UnLockFile(element + 101);
        currentSection = -1;
      }
    } else {
      RemoveTag(element + 101);
    }
  }

  //----------------------------------------------------------------------------------------------------
  public void Start() {

    // Folder is made before the thread starts so GetNextTag has a directory to list.
    FileUtilities_2.CreateFolder(TagFolder());

    thread = new Thread() {

      @Override
      public void run() {
        int nextTag;
        new File(TagFolder());
        while (true) {
          try {
            while (true) {
              // All four conditions must hold to take work; otherwise the thread only checks close
              // and sleeps.
              if (Global.preferences.enableBackgroundRecalculations && active && !close && !thisProject.accessControl.IsProjectLocked()) {
                nextTag = GetNextTag();
                // The library recalc ends with TagAllSections, so one library change queues every
                // existing worksheet.
                if (nextTag == 5) {
                  currentSection = 5;
                  try {
                    ShowStatus("Recalculating Resource Library");
                    thisProject.localResources.Recalculate(false, false);
                    ShowStatus("");
                    Utilities.DoGarbageCollection();
                    RemoveTag(5);
                    TagAllSections();
                  } catch (Exception ex) {
                    RemoveTag(5);
                    // Rethrown to the outer catch, which reports it and restarts the polling loop.
                    throw ex;
                  } finally {
                    currentSection = -1;
                  }
                } else if (nextTag != -1) {
                  // Converts the tag back to an element index: tag 103 gives element 2.
                  DoCheck(nextTag - 101);
                  // doRerate is cleared only when a worksheet recalc leaves the queue empty.
                  if (GetNextTag() == -1) thisProject.doRerate = false;
                } else {
                  if (close) {
                    finished = true;
                    return;
                  } else {
                    sleep(5000);
                  }
                }
              } else {
                if (close) {
                  finished = true;
                  return;
                } else {
                  sleep(5000);
                }
              }
            }
          } catch (SecurityException se) {
            finished = true;
            return;
          } catch (Exception e) {
            VJClient.ExceptionError(e);
          }
        }
      }
    };
    thread.start();

  }

  //----------------------------------------------------------------------------------------------------
  public void ShowStatus(String message) {
    GUI_2.SetText(thisProject.statusPanel, message);
  }

  //----------------------------------------------------------------------------------------------------
  /** Aborts Current Recalc process on Table or section */
  public void AbortRecalc() {
    // Saves active, pauses the worker and gives it 500 ms, then flags the library or the open
    // table to abort and waits via WaitForRecalc. When no table is open and the library is not
    // running, nothing is signalled.
    boolean state = active;
    try {
      thisProject.Notify("Aborting Current Recalc");
      active = false;
      try { Thread.currentThread().sleep(500); } catch (Exception e) {}
      if (currentSection == 5) {
        thisProject.localResources.abortRecalc = true;
        thisProject.WaitForRecalc(5);
      } else {
        if (wus != null) {
          try {
            wus.tableModel.abortRecalc = true;
            thisProject.WaitForRecalc(currentSection);
          } catch (Exception e) {}
        }
      }
    } finally {
      active = state;
      thisProject.EndNotify();
    }
  }

  //----------------------------------------------------------------------------------------------------
  public void Stop() {
    close = true;
  }

  //----------------------------------------------------------------------------------------------------
  public void CreateTag(int fnum) {
    FileUtilities_2.CreateFile(TagFolder() + fnum);
  }

  //----------------------------------------------------------------------------------------------------
  public int GetNextTag() {
    // -1 when the folder is empty or cannot be listed.
    int ret = -1;
    File[] list = (new File(TagFolder())).listFiles();
    if (list != null) {
      if (list.length > 0) {
        ret = Convert.StringToInt(list[0].getName());
      }
    }
    return ret;
  }

  //----------------------------------------------------------------------------------------------------
  public void Recalculate(boolean immediately) {
    // The worker is paused first so the queue can be cleared without a tag being picked mid-clear.
    // Only tag 5 is queued because the library recalc re-tags the worksheets. With immediately
    // false, nothing runs until Activate(true).
    active = false;
    WaitForCurrentRecalc();
    RemoveAllTags(false);
    CreateTag(5);
    active = immediately;
  }

  //----------------------------------------------------------------------------------------------------
  public void RemoveFirstTag() {
    File[] list = (new File(TagFolder())).listFiles();
    // Deletes whichever entry listFiles returns first, the same one GetNextTag would pick.
    if (list != null && list.length > 0) list[0].delete();
  }

  //----------------------------------------------------------------------------------------------------
  public void RemoveTag(int fnum) {
    FileUtilities_2.DeleteFile(TagFolder() + fnum);
  }

  //----------------------------------------------------------------------------------------------------
  public void RemoveAllTags(boolean wait) {
    // With wait true, clearing waits for the running recalc so its tag is not removed under it.
    if (wait) {
      while (currentSection != -1) {
        try { Thread.sleep(200); } catch (Exception e){}
      }
    }
    // Clears the whole queue by deleting the folder and creating it again.
    FileUtilities_2.DeleteFile(TagFolder());
    FileUtilities_2.CreateFolder(TagFolder());
  }

  //----------------------------------------------------------------------------------------------------
  public String TagFolder() {
    // Tag paths append the number, e.g. JOBDR + "RecalcMonitor/101" for element 0.
    return thisProject.JOBDR + filename + "/";
  }

  //----------------------------------------------------------------------------------------------------
  // Tags every existing worksheet section for recalculation
  public void TagAllSections() {
    // ct is zero-based while EWSExists takes ct+1, so only worksheets that exist get a tag.
    for (int ct = 0; ct < thisProject.fmt.tableData.size(); ct++) {
      if (thisProject.EWSExists(ct + 1)) {
        TagSection(ct);
      }
    }
  }

  //----------------------------------------------------------------------------------------------------
  public void TagRCF(boolean wait) {
    // Stops the running recalc before queueing the library and setting the rerate and collection
    // flags.
    AbortRecalc();
    CreateTag(5); // Resource library
    thisProject.alteredFlag = true;
    thisProject.collectRCUsage = true;
    thisProject.doRerate = true;
    thisProject.SetCollectionMode(true);
  }

  //----------------------------------------------------------------------------------------------------
  public void TagSection(int element) {
    CreateTag(element + 101);
  }

  //----------------------------------------------------------------------------------------------------
  public void WaitForCurrentRecalc() {
    while (currentSection != -1) {
      try { Thread.sleep(100); } catch (Exception e){}
    }
  }

  //----------------------------------------------------------------------------------------------------

  class FileStatus {

    long rcStatus;
    long[] sectionStatus;

    public FileStatus() {
    }

  }

  //----------------------------------------------------------------------------------------------------

}
