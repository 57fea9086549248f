/*
 * Tracks subcontract vetting for one project: a Vector of SCStatus records kept in a serialized
 * status file, windows for editing the subcontract list and each vetting sheet, and the transfer
 * of accepted quotation values into the estimate. AcceptSCQuotations drives the transfer:
 * AllVSFinalised checks the statuses, CollectAcceptedBQRefQuotations fills a shared Vector of
 * accepted quotes from every sheet, and AddAcceptedSCQuotationsToSections writes them into a
 * VETADJ column matched on BQ reference, marking each entry used. Most status-changing methods
 * reload the status file first and save it afterwards, and the setters and resets spin on
 * access-control lock 9 so their writes do not overlap.
 */
package Vetting;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;

import FileUtilities.FileUtilities_2;
import FileUtilities.ObjectFile;

import General.Estimator;
import General.Global;
import General.VJClient;

import Panels.RCListPanel;
import Panels.WSBottomPanel;
import Panels.WSTopPanel;

import Project.Project_2;

import Tables.EWSTable;

import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;
import java.util.Vector;

import lwst.BasicTableData;
import lwst.LTable;
import lwst.LWindow;
import lwst.SCStatus;
import lwst.SelectionTable;
import lwst.TableData;

public class Vetting_2
{
	public Project_2 thisProject;
	public LWindow lw=null;
	/**
	 * One SCStatus per subcontract, by position; LoadSubcontractStatus replaces the whole Vector,
	 * so references to the old one go stale after a reload.
	 */
	public Vector subcontractStatus;
	public String statusFilename;
	public String scListFilename;
	/**
	 * Only the existence of this file is used as the transfer flag; its contents are never read.
	 */
	public String transferStatusFilename;
	public VSPrintOptions vsPrintOptions;

	@Override
	protected void finalize() throws Throwable
	{
		try
			{if (Constants.debugMode) System.out.println("Finalizing Vetting");}
		catch (Exception e) {}
		finally {super.finalize();}
	}

	/**
	 * Empties the status Vector before dropping it and disposes the print options.
	 */
	public void dispose()
	{
		thisProject=null;
		lw=null;
		if (subcontractStatus!=null)
			{subcontractStatus.setSize(0); subcontractStatus=null;}
		if (vsPrintOptions!=null)
			{vsPrintOptions.dispose(); vsPrintOptions=null;}
	}

	public Vetting_2(Project_2 proj)
	{
		// The file names must be set before LoadSubcontractStatus, which reads statusFilename.
		thisProject=proj;
		statusFilename=thisProject.SetProjectVettingFileName("SubcontractStatus");
		scListFilename=thisProject.SetProjectVettingFileName("SCList");
		transferStatusFilename=thisProject.SetProjectVettingFileName("_TransferFlag");
		LoadSubcontractStatus();
		vsPrintOptions=new VSPrintOptions(this);
	}

	/**
	 * Returns true only if every step succeeds and every collected quote matched an estimate row;
	 * the nested ifs stop at the first failing step.
	 */
	public boolean AcceptSCQuotations(Component owner)
	{
		Vector acceptedQuotes=new Vector();
		boolean result=false;

		if (thisProject.LockProject())
			{
				try
					{
						// Errors from all steps accumulate here and are shown in the finally
						// block, after the project lock is released, even if an exception occurs.
						Global.errorList.Clear();
						thisProject.Notify("Updating Estimate with Accepted S/C Quotations");
						thisProject.SubNotify("Checking that all VS are finalized");
						if (AllVSFinalised())
							if (CollectAcceptedBQRefQuotations(owner,acceptedQuotes))
								if (AddAcceptedSCQuotationsToSections(acceptedQuotes))
									{
										result=true;
										//Check if all quotations were used
										for (int pos=0; pos<acceptedQuotes.size(); pos++)
											{
												Vector entry=(Vector)acceptedQuotes.get(pos);
												if (!(Boolean)entry.get(1))
													{
														thisProject.GenerateErrorRecord(
														thisProject.VettingFilename((String)entry.get(3)),
														"Vetting::"+(String)entry.get(0)+"->DOES NOT EXIST IN THE ESTIMATE",
														Constants.vet_fl,true);
														result=false;
													}
											}
									}
						thisProject.EndNotify();
					}
				catch (Exception e)
					{VJClient.ExceptionError(e);}
				finally
					{
						thisProject.UnLockProject();
						thisProject.ShowErrorWarning(owner);
					}
			}
		else
			thisProject.BusyMessage();
		return result;
	}

	/**
	 * Status index ct is paired with row ct of the subcontract list, so the two must stay in the
	 * same order; rows without a vetting file are skipped.
	 */
	public boolean AllVSFinalised()
	{
		int ct=0;
		boolean result=true;

		LoadSubcontractStatus();
		// ct advances in both branches; checking continues after a failure so every unfinalised
		// subcontract gets its own error record.
		while (ct<subcontractStatus.size())
			if (SubcontractExists(GetSubcontractCode(ct)))
				{
					SCStatus scs=(SCStatus)subcontractStatus.get(ct++);
					if (scs!=null)
						if (!scs.IsFinalised())
							{
								result=false;
								thisProject.GenerateErrorRecord(
									thisProject.VettingFilename(scs.GetCode()),
									"Vetting::S/C "+scs.GetCode()+" not finalized",Constants.vet_fl,true);
							}
				}
			else
				ct++;
		return result;
	}

	// Collects Vetting accepted quotes
	// Collection->BQ reference, used, accepted value, subcontract code
	public boolean CollectAcceptedBQRefQuotations(Component owner,Vector collection)
	{
		boolean result=true;

		thisProject.Notify("Collecting the Accepted Quotes");
		LoadSubcontractStatus();
		for (int ct=0; ct<subcontractStatus.size(); ct++)
			{
				SCStatus scs=(SCStatus)subcontractStatus.get(ct);
				VSTable vst;
				if (scs!=null)
					{
						thisProject.SubNotify("S/C "+scs.GetCode());
						vst=new VSTable(thisProject,scs.GetCode(),scs.GetCode());
						if (!vst.CollectAcceptedQuotes(collection))
							result=false;
						// Sheets altered while collecting are saved before being dropped.
						if (vst.td.btd.alteredFlag)
							vst.td.Save();
						vst=null;
					}
			}
		thisProject.SubNotify("");
		return result;
	}

	// This adds the VETADJ column to the bill sections
	// and populates the values of the quotation accepted values
	public boolean AddAcceptedSCQuotationsToSections(Vector collection)
	{
		final String vetAmtColumnName="VETADJ";

		int section,row,pos,vetAmtColumn;
		double accepted;
		EWSTable ews=null;
		boolean result=true;
		String ref;

		thisProject.Notify("Updating the "+vetAmtColumnName+" column");
		for (section=0; section<thisProject.fmt.tableData.size(); section++)
			if (thisProject.EWSExists(section+1))
				{
					thisProject.SubNotify(thisProject.ElementName(section+1));
					try
						{
							ews=new EWSTable(thisProject,section+1,"EWS");
							// Sections without a BQ reference column are only recalculated.
							if (ews.td.cp.BQRefColumn!=-1)
								{
									vetAmtColumn=ews.td.FindColumn(vetAmtColumnName);
									if (vetAmtColumn==-1)
										{
											if (ews.tableModel.AddColumn(vetAmtColumnName,"COST"))
												{
													vetAmtColumn=ews.td.FindColumn(vetAmtColumnName);
													// The added column is hidden from printing and given
													// an empty format string.
													ews.td.cp.lcolumn[vetAmtColumn].forms="";
													ews.td.cp.lcolumn[vetAmtColumn].printable=false;
												}
											else
												return result;
										}
									for (row=0; row<ews.td.Size(); row++)
										{
											// Every row is cleared first, so values from an
											// earlier run do not survive for references no longer
											// accepted.
											ews.SetCell("",row,vetAmtColumn);
											ref=ews.GetString(row,ews.td.cp.BQRefColumn);
											if (ref.length()>0)
												{
													pos=Utilities.Find(ref,collection,0,0,true);
													if (pos!=-1)
														{
															Vector entry=(Vector)collection.get(pos);
															// A second row with the same reference finds the
															// entry already used and is reported as a duplicate;
															// the first row keeps the value.
															if ((Boolean)entry.get(1))
																{
																	thisProject.GenerateErrorRecord(ews,
																		"Vetting::Duplicate BQREF",row,ews.td.cp.BQRefColumn,true);
																	result=false;
																}
															else
																{
																	accepted=(Double)entry.get(2);
																	ews.tableModel.setValueAt(Convert.DoubleToString(accepted),
																		row,vetAmtColumn);
																	// Marking the entry used is what lets
																	// AcceptSCQuotations find unmatched quotes
																	// afterwards.
																	entry.set(1,Constants.trueBoolean);
																}
														}
												}
										}
								}
							ews.Recalculate(false);
						}
					catch (Exception e)
						{
							thisProject.GenerateErrorRecord(ews,"Vetting::Unable to add "+vetAmtColumnName+" column to section "+
								thisProject.ElementName(section+1),-1,-1,true);
							result=false;
					   	}
					finally
						{if (ews!=null) ews.Close();}
				}
		return result;
	}

	/**
	 * Clears the altered flag on every status and saves, without taking lock 9.
	 */
	public void ResetVSAlteredFlag()
	{
		int ct=0;

		LoadSubcontractStatus();
		while (ct<subcontractStatus.size())
			{
				SCStatus scs=(SCStatus)subcontractStatus.get(ct++);
				if (scs!=null) scs.SetAltered(false);
			}
		SaveSubcontractStatus();
	}

	public void Close()
		{SaveSubcontractStatus();}

	/**
	 * A second call while the list is open only brings its window to the front.
	 */
	public void EditSubcontractList()
	{
		String fileName;
		String message;
		String id="SCL";
		LTable sclist=thisProject.tableList.Find(id);

		if (sclist==null)
			{

				fileName=scListFilename;
				FileUtilities_2.CreateFolder(thisProject.JOBDR+"/Vetting");
				// Lock 8 guards the S/C list; the window's Close override below removes the table
				// and releases that lock.
				if (!thisProject.accessControl.LockFile(8))
					{
						thisProject.accessControl.BusyMessage(8);
						return;
					}
				//If the S/C List file does not exist then create it from the template
				if (!FileUtilities_2.FileExists(fileName))
					{
						// If the template cannot be copied the user is told, but the window is
						// still opened on the missing file.
						if (!FileUtilities_2.CopyFile("./Extras/SCList.WSTemplate",fileName))
							{
								message="The Subcontract List Template is missing<br>"+
									"Reload the software and Try again";
								Common.LMessage.Inform(thisProject.frame,message);
							}
					}
				sclist=new SCListTable(thisProject,fileName);
				lw=new LWindow(thisProject,thisProject.jobCode+" : SubContract Codes",
					new WSTopPanel(thisProject,70,sclist),
					sclist,
					new WSBottomPanel(sclist,25))
				{
					// On close the status is reloaded, extended for new list rows and saved, so
					// entries are added as the list grows; lock 8 is released last.
					@Override
					public void Close()
					{
						super.Close();
						LoadSubcontractStatus();
						ValidateSubcontractStatus();
						SaveSubcontractStatus();
						Vetting_2.this.thisProject.tableList.Remove(ltable);
						Vetting_2.this.thisProject.accessControl.UnLockFile(8);
					}
				};
				sclist.parent=lw;
				lw.title="S/C List";
				thisProject.tableList.Add(sclist);

				lw.setVisible(true);
				lw.ltable.requestFocusInWindow();
			}
		else
			sclist.lwindow.toFront();
	}

	/**
	 * Builds a pick list from the subcontract list, with an extra first column set to "Y" when
	 * that subcontract already has a vetting file.
	 */
	public void EditVettingSheet(LWindow lw)
	{
		String scode;
		int selectedRow;
		SelectionTable st;
		Vector cnames,data,v;
		TableData td;
		Image image=Toolkit.getDefaultToolkit().createImage(Constants.images+"Tick.gif");
		image=image.getScaledInstance(16,16,Image.SCALE_SMOOTH);

		if (!FileUtilities_2.FileExists(scListFilename))
			{
				LMessage.Inform(thisProject.frame,"You must enter the SubContractor List first");
				return;
			}
		td=new TableData(scListFilename,true);
		td.FindColumn("SCDE");
		data=td.tableData;

		//Add Exists column
		cnames=new Vector(); cnames.add("Exists");
		for (int i=0; i<td.btd.colnum; i++)
			cnames.add(td.cp.lcolumn[i].heading);
		int row=0;
		while (row<data.size())
			{
				v=(Vector)data.get(row);
				// Blank rows are removed in place, so row is not advanced and the next row is
				// examined at the same index.
				if (Utilities.IsBlankVector(v))
					{data.remove(row); continue;}
				if (FileUtilities_2.FileExists(thisProject.VettingFilename(
						(String)v.get(td.cp.FindColumn("SCDE")))))
					v.insertElementAt("Y",0);
				else
					v.insertElementAt("",0);
				row++;
			}

		if (data.size()<1)
			{
				LMessage.Inform(lw,"No Subcontract names exist in the 'Subcontract List'<br>"+
											"First edit the 'S/C List'");
				return;
			}
		st=new SelectionTable(data,cnames,0,false,"6,8,50");
		st.dlg.setLocationRelativeTo(lw);
		st.Show();
		if (!st.result) return;
		selectedRow=st.selectedRow;
		// Column 1 holds the code because the Exists flag was inserted at column 0.
		scode=(String)((Vector)st.data.get(selectedRow)).get(1);
		if (scode.length()>0)
			EditVettingSheet(lw,scode);
	}

	/**
	 * Vetting sheets are keyed in the project table list by "VS" plus the code; an existing window
	 * is reused.
	 */
	public LWindow EditVettingSheet(LWindow lw,String scCode)
	{
		String id="VS"+scCode;
		LWindow vsWindow;

		// Find may return null, making the dereference throw; the catch treats that as no open
		// window.
		try
			{vsWindow=(LWindow)thisProject.tableList.Find(id).lwindow;}
		catch (Exception e)
			{vsWindow=null;}
		if (vsWindow!=null)
			vsWindow.toFront();
		else
			{
				VSTable lt=new VSTable(thisProject,scCode,id);
				VSTopPanel tp=new VSTopPanel(thisProject,lt,90);
				VSBottomPanel bpanel=new VSBottomPanel(lt,25);
				vsWindow=new LWindow(null,thisProject.jobCode+" : Vetting Sheet : '"+GetSubcontractName(scCode)+"'",tp,lt,bpanel);
				if (vsWindow!=null)
					{
						// A locked project opens the sheet read-only.
						if (thisProject.accessControl.IsProjectLocked())
							lt.editable=false;
						vsWindow.setVisible(true);
						thisProject.tableList.Add(lt);
						lt.rcListPanel=new RCListPanel(thisProject,vsWindow.splitPane,lt);
						Estimator.InitTimerTasks(vsWindow,lt,bpanel.creditPanel);
						lt.table.requestFocusInWindow();
						BasicTableData btd=lt.td.btd;
						// Both altered flags are cleared after setup so opening the sheet does not
						// count as an edit.
						lt.td.btd.dataAlteredFlag=false;
						btd.alteredFlag=false;
						return vsWindow;
					}
					else
						LMessage.Inform(vsWindow,"Unable to Create Vetting Sheet");
			}
		return null;
	}

	/**
	 * Each of these lookups re-reads the subcontract list file; column 0 is the code, column 1 the
	 * name.
	 */
	public String GetSubcontractCode(int row)
	{
		TableData td=new TableData(thisProject.SetProjectVettingFileName(Constants.scListFileSuffix),true);
		return td.GetString(row,0);
	}

	public String GetSubcontractName(int row)
	{
		TableData td=new TableData(thisProject.SetProjectVettingFileName(Constants.scListFileSuffix),true);
		return td.GetString(row,1);
	}

	public String GetSubcontractName(String sccode)
	{
		TableData td=new TableData(thisProject.SetProjectVettingFileName(Constants.scListFileSuffix),true);
		return td.GetString(td.FindText(sccode,0,-1,0,0,true),1);
	}

	public Vector GetVectorOfSubcontractCodes()
	{
		TableData td=new TableData(thisProject.SetProjectVettingFileName(Constants.scListFileSuffix),true);
		return td.ColumnDataList(0);
	}

	/**
	 * Linear search by code; returns -1 when no status has that code.
	 */
	public int FindSCStatus(String code)
	{
		for (int ct=0; ct<subcontractStatus.size(); ct++)
			{
				SCStatus scs=(SCStatus)subcontractStatus.get(ct);
				if (scs.GetCode().equals(code))
					return ct;
			}
		return -1;
	}

	public SCStatus GetSCStatus(String code)
	{
		int ct=FindSCStatus(code);
		if (ct>-1)
			return (SCStatus)subcontractStatus.get(ct);
		return null;
	}

	public boolean HaveVSBeenAltered()
	{
		int ct=0;
		boolean result=false;

		LoadSubcontractStatus();
		while (ct<subcontractStatus.size())
			{
				SCStatus scs=(SCStatus)subcontractStatus.get(ct++);
				if (scs!=null)
					if (scs.IsAltered())
						{result=true; break;}
			}
		return result;
	}

	public boolean IsSubcontractAltered(String code)
	{
		SCStatus scs=GetSCStatus(code);
		if (scs==null) return false;
		return scs.IsAltered();
	}

	/**
	 * Unknown codes count as finalised and up to date, and as not altered above, so they never
	 * block a check.
	 */
	public boolean IsSubcontractFinalized(String code)
	{
		SCStatus scs=GetSCStatus(code);
		if (scs==null) return true;
		return scs.IsFinalised();
	}

	public boolean IsSubcontractUpToDate(String code)
	{
		SCStatus scs=GetSCStatus(code);
		if (scs==null) return true;
		return scs.IsUpdated();
	}

	/**
	 * A missing file gives an empty Vector; a file that reads as null is also deleted; a read
	 * error gives an empty Vector but keeps the file.
	 */
	public void LoadSubcontractStatus()
	{
		ObjectFile sf=null;

		if (FileUtilities_2.FileExists(statusFilename))
			try
				{
					sf=new ObjectFile(statusFilename,false);
					subcontractStatus=(Vector)sf.Read();
					if (subcontractStatus==null)
						{subcontractStatus=new Vector(); FileUtilities_2.DeleteFile(statusFilename);}
				}
			catch (Exception e)
				{subcontractStatus=new Vector();}
			finally
				{if (sf!=null) sf.Close();}
		else
			subcontractStatus=new Vector();
	}

	/**
	 * A lastSection of -1 means unset and falls back to the last row index of the list, e.g. 5
	 * rows give 4.
	 */
	public int LastSection()
	{
		if (thisProject.vetting.vsPrintOptions.lastSection==-1)
			{
				TableData td=new TableData(thisProject.vetting.scListFilename,true);
				return td.tableData.size()-1;
			}
		return thisProject.vetting.vsPrintOptions.lastSection;
	}

	// Adds missing status entries for the codes in the SC list
	public void ValidateSubcontractStatus()
	{
		TableData scl=new TableData(scListFilename,true);

		for (int ct=0; ct<scl.tableData.size(); ct++)
			if (subcontractStatus.size()==ct)
				subcontractStatus.add(new SCStatus(scl.GetString(ct,0)));
	}

	public void ResetSubcontractStatus()
	{
		// Waits with no time limit, retrying every 50 ms until lock 9 is obtained.
		while (!thisProject.accessControl.LockFile(9))
			try
				{Thread.sleep(50);}
			catch (Exception ee) {}
		LoadSubcontractStatus();
		for (int ct=0; ct<subcontractStatus.size(); ct++)
			((SCStatus)subcontractStatus.get(ct)).Reset();
		SaveSubcontractStatus();
		// Unlike the overload below, a full reset also clears the transfer flag.
		SetTransferFlag(false);
		thisProject.accessControl.UnLockFile(9);
	}

	public void ResetSubcontractStatus(boolean upd,boolean alt,boolean fin)
	{
		while (!thisProject.accessControl.LockFile(9))
			try
				{Thread.sleep(50);}
			catch (Exception ee) {}
		LoadSubcontractStatus();
		for (int ct=0; ct<subcontractStatus.size(); ct++)
			((SCStatus)subcontractStatus.get(ct)).Reset(upd,alt,fin);
		SaveSubcontractStatus();
		thisProject.accessControl.UnLockFile(9);
	}

	/**
	 * An empty Vector is not written, so the file keeps its previous contents; write errors are
	 * ignored.
	 */
	public void SaveSubcontractStatus()
	{
		ObjectFile sf=null;

		try
			{
				if (!subcontractStatus.isEmpty())
					{
						sf=new ObjectFile(statusFilename,true);
						sf.Write(subcontractStatus);
						sf.Close();
					}
			}
		catch (Exception e)	{}
	}

	/**
	 * An empty code applies the flag to all statuses; an unknown code throws on the null status
	 * and is reported. Nothing is saved here.
	 */
	public void SetSubcontractUpdateStatus(String code,boolean status)
	{
		try
			{
				if (code.isEmpty())
					for (int ct=0; ct<subcontractStatus.size(); ct++)
						((SCStatus)subcontractStatus.get(ct)).SetUpdated(status);
				else
					GetSCStatus(code).SetUpdated(status);
			}
		catch (Exception e)
			{VJClient.ExceptionError(e);}
	}

	public boolean GetTransferStatus()
	{
		return FileUtilities_2.FileExists(transferStatusFilename);
	}

	public void SetTransferFlag(boolean on)
	{
		if (on)
			FileUtilities_2.CreateFile(transferStatusFilename);
		else
			FileUtilities_2.DeleteFile(transferStatusFilename);
	}

	public void SetSubcontractStatus(Boolean updated,Boolean altered,Boolean finalized)
	{
		while (!thisProject.accessControl.LockFile(9))
			try
				{Thread.sleep(50);}
			catch (Exception ee) {}
		LoadSubcontractStatus();
		if (subcontractStatus!=null)
			{
				for (int ct=0; ct<subcontractStatus.size(); ct++)
					((SCStatus)subcontractStatus.get(ct)).Reset(updated,altered,finalized);
				SaveSubcontractStatus();
			}
		thisProject.accessControl.UnLockFile(9);
	}

	/* Finalising (whichStatus 2) needs an updated subcontract; returns false when it is not updated */
	public boolean SetSubcontractStatus(String code,int whichStatus,boolean status)
	{
		boolean result=true;

		while (!thisProject.accessControl.LockFile(9))
			try
				{Thread.sleep(50);}
			catch (Exception ee) {}

		LoadSubcontractStatus();
		SCStatus scs=GetSCStatus(code);
		if (scs==null)
			{scs=new SCStatus(code); subcontractStatus.add(scs);}

		switch(whichStatus)
			{
			case 0:
				scs.SetUpdated(status);
				break;
			case 1:
				scs.SetAltered(status);
				break;
			case 2:
				// Finalising is refused for a status not updated; the result then reports false
				// whatever status was asked.
				if (scs.IsUpdated())
					{scs.SetFinalised(status); result=status;}
				else
					result=false;
				break;
			}

		SaveSubcontractStatus();
		thisProject.accessControl.UnLockFile(9);
		return result;
	}

	public void SetSubcontractStatus(String code,boolean updated,boolean altered,boolean finalized)
	{
		while (!thisProject.accessControl.LockFile(9))
			try
				{Thread.sleep(50);}
			catch (Exception ee) {}

		LoadSubcontractStatus();
		// Missing codes are appended, so this also creates statuses.
		SCStatus scs=GetSCStatus(code);
		if (scs==null)
			{scs=new SCStatus(code); subcontractStatus.add(scs);}

		scs.SetUpdated(updated);
		scs.SetAltered(altered);
		scs.SetFinalised(finalized);

		SaveSubcontractStatus();
		thisProject.accessControl.UnLockFile(9);
	}

	/**
	 * A subcontract exists when its vetting file does.
	 */
	public boolean SubcontractExists(String code)
		{return FileUtilities_2.FileExists(thisProject.SetProjectVettingFileName(code));}

	public String ValidateSubcontractCode(String code)
	{
		// The code is checked in upper case but returned as given; the check is skipped when the
		// project has no vetting.
		if (thisProject.VettingExists() && (GetVectorOfSubcontractCodes().indexOf(code.toUpperCase())<0))
			{
				LMessage.Inform("Invalid Subcontract code '"+code+"'");
				return "";
			}
		 return code;
	}
}
