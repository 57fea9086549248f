/*
 * Holds table data for a WSSchedule and stores that schedule. Each constructor passes the
 * schedule's file name to TableData, either with a master table, alone, or with a load flag.
 */
package Worksheets;

import Tables.WSSchedule;

import lwst.TableData;

public class ScheduleData extends TableData
{
    WSSchedule schedule = null;
    public ScheduleData(WSSchedule wss, TableData master)
    {
        super(master, wss.fileName);
        schedule = wss;
    }
    public ScheduleData(WSSchedule wss)
    {
        super(wss.fileName);
        schedule = wss;
    }
    public ScheduleData(WSSchedule wss, boolean loadData)
    {
        super(wss.fileName,loadData);
        schedule = wss;
    }
}
