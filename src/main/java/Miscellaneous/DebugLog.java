package Miscellaneous;

/**
 * The program's debug log; Global.debugLog holds it, and it stays null while no debug log is kept.
 */
public class DebugLog {
}
