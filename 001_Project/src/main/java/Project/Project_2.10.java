package Project;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;
import Common.ioFile;
import FileUtilities.FileUtilities_2;
import FileUtilities.ObjectFile;
import GUI.GUI_2;
import General.Estimator;
import General.Global;
import General.SystemColours;
import General.SystemFonts;
import General.VJClient;
import Tables.SectionListTable;
import Tables.Worksheet;
import Worksheets.Resources;

import cryptic.Cryptic;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;
import javax.swing.JLabel;
import lwst.LWindow;
import lwst.TableData;

// This file is one part of the Project_2 class. It holds the recalculation
// routines, rounding helpers, and the saving of completed status, defaults,
// error records and item costs. It uses these members declared elsewhere:
//   public void BusyMessage()
//   public void ClearErrorWarnings()
//   public void CloseAllWSTables()
//   public String ElementFileName( int element )
//   public String ElementName( int element )
//   public String ElementCode( int element )
//   public boolean EWSExists( int element )
//   public int GetPrecision( TableData td, int col )
//   public boolean LockProject()
//   public void EndNotify()
//   public void Notify( String message )
//   public void SubNotify( String message )
//   public void GenerateErrorRecord( TableData td, String desc, int row, int wscol, boolean isFatalError )
//   public String SetProjectFileName( String suffix )
//   public void SetCollectionMode( boolean mode )
//   public void SetProjectFlag( int type, boolean flag, int startSection, int endSection )
//   public void ShowProjectCost()
//   public boolean UnLockProject()
//   public void WaitForRecalc( int element )
//

public class Project_2
{
	public Project_2				thisProject = null;
	public byte[]					completedStatus;
	public boolean					checkCompletedStatus = true;
	public JLabel					statusPanel;
	public JLabel					status1Panel;
	public PRECISIONS				precisions;
	public SectionListTable			editSectionList;
	public ElementCostTable			elementCostTable;
	public BillAssignments			ba;
	public DirectAssignments		da;
	public LWindow					frame;
	public TableData				fmt;
	public PrintOptions				printOptions;
	public ProjectAccessControl		accessControl;
	public Resources				localResources;
	public Vector					errorRecords = new Vector<>();
	public Currencies				currencies;
	public SystemFonts				font = new SystemFonts();
	public SystemColours			colour = new SystemColours();
	public CostCategories			costCat;
	public RecalcMonitor			recalcMonitor;
	public boolean					defaultsChanged = false;
	public boolean					collectDistributions = true;
	public boolean					updateParent = true;
	public boolean					errorsExist = false;
	public boolean					masterUpdateFlag;
	public boolean					rerateFlag;
	public boolean					doBackupFlag;
	public boolean					displaySectionTotalsFlag = true;
	public boolean					useSubcategoryMarkups;
	public boolean					useCCDistributions;
	public boolean					ccOHProrataToCC = false;
	public boolean					includeSubTotals = true;
	public boolean					initiallyShowRCListPanel;
	public boolean					displayDetailsFlag = true;
	public boolean					alteredFlag = false;
	public boolean					excludeEnhancedLines;
	public boolean					excludeEnhancedSummaryDetails;
	public boolean					includeJobCode = true;
	public boolean					includePrintedLines = true;
	public boolean					includeCompanyName = true;
	public boolean					includeIOItemReferences = true;
	public boolean					useManualReferences = false;
	public boolean					insertBQReferences = false;
	public boolean					includeColumnHeadings = true;
	public boolean					checkForNonExistentComposites;
	public boolean					excludeSummaryNotes;
	public boolean					excludeDocumentsFromBackup = false;
	public boolean					excludeBackupsFromBackup = false;
	public boolean					excludeDrawingsFromBackup = false;
	public boolean					excludeRates = false;
	public boolean					excludeQuantities = false;
	public boolean					excludeCollectionTotals = false;
	public boolean					doRerate;
	public boolean[]				includeCCDistributions;
	public boolean					applyBillItemOHFlag = true;
	public boolean					excludeMhrsColumn;
	public boolean					excludePrintedBlankLines = false;
	public boolean					syncProject = false;
	public double					gfa;
	public String					jobCode;
	public String					JOBDR;
	public String					lockUser = "";
	public String					title;
	public String					subTitle;
	public String					location;
	public String					bidCurrency;
	public String					estimators;
	public String					sectionsTitle;
	public String					jobNumber;
	public String					costBaseDate;
	public String					password;
	public String					projectMeasureUnit = "GFA";
	public String					pageNoPrefix;
	public String					assignColumnName = "ASSIGN";
	public String					ohColumnName = "OH";
	public String					syncBackupFolder = Global.preferences.backupFolder;
	public double					ohFactor;
	public double					ohMhrsFactor = 1.0;
	public double					ccDistributionFactor;
	public double[]					ccMarkup;
	public String					ccList;
	public String					ccNames;
	public String					currencySymbol = "$";
	public String					wusPassword = "";
	public int						maximumCollectionLevel = 3;
	public int						passesDuringRerate;
	public int						consecutivePageNoStart = 0;
	public int						fatalErrorNumber = 0;
	public boolean					result = false;
	public boolean					busyFlag = false;
	public boolean					includeVettingFlag = false;
	public boolean					printAccountName = true;
	public int						ccNumber;
	public String					printedAccountName;
	public double[]					ccOHPerc = new double[20];
	
	//===========================================================================================================================================================================================================
	// RECALCULATE THE PROJECT WORKSHEETS
	//===========================================================================================================================================================================================================
	//
	public boolean Recalculate(
							boolean	doParentUpdate)
	{
		int	mem, epno = -1;
		
		// Recalculation runs only when a rerate was requested or fatal errors are recorded;
		// otherwise it reports success without touching any worksheet.
		if (!doRerate && fatalErrorNumber < 1) return(true);
		
		try
		{
			ClearErrorWarnings();
			doRerate = true;
			SetCollectionMode(true);
			checkCompletedStatus = false;
			Notify("Recalculating");
			
			// Only section 5 is waited for. The block below runs whether or not the wait happens,
			// so the monitor is always paused and its tags cleared before recalculation starts.
			if (recalcMonitor.currentSection == 5) WaitForRecalc(5);
			{
				recalcMonitor.Activate(false);
				recalcMonitor.RemoveAllTags(result);
				FileUtilities_2.DeleteFile("Debug Errors");
			}
			
			CloseAllWSTables();
			
			// result stays false until every stage has finished, so any failure or early return is
			// reported as incomplete.
			result = false;
			
			if (LockProject())
			{
				// Get all SubLibraries that require recalculation
				//
				String[] libs = Estimator.GetSubLibList(jobCode).split(",");
				long calculated = 0;
				
				Notify("Recalculating Project");
				
				Global.errorList.Clear();
				
				rerateFlag = true;  // Transfer rates from library to secondary resources files
				checkForNonExistentComposites = true;
				updateParent = false;
				
				busyFlag = true;
				
				CloseAllWSTables();
				
				localResources.Load(false);
				//
				if (printOptions.currenciesFlag && printOptions.ignoreCurrencies == false)
				{
					int	CurrNColumn		= localResources.td.FindColumn("CURR/N");
					int ExRateColumn	= localResources.td.FindColumn("EX RATE");
					int PPColumn		= localResources.td.FindColumn("PURCH/P");
					
					if (CurrNColumn > -1 && ExRateColumn > -1 && PPColumn > -1)
					{
						// Table row "row" is parsed as record row + 1. The exit check sits at the
						// end of the body, so the first row is always parsed.
						for (int row=0; ;row++)
						{
							localResources.ParseRecord(row + 1);
							if (!localResources.isComposite && localResources.rc.length() > 0)
							{
								String	cCode = localResources.td.GetString(row, CurrNColumn);
								
								// The checks run in order: currency code, then purchase price,
								// then cost category. Each resource gets at most one error record,
								// for the first check it fails.
								if (!currencies.ValidateCurrencyCode(cCode))
								{
									GenerateErrorRecord(localResources.td, "Resource '" + localResources.rc + "' has Invalid Currency Code", row, CurrNColumn, true);
								}
								else
								{
									if (localResources.td.GetValue(row, PPColumn) == 0)
									{
										GenerateErrorRecord(localResources.td, "Resource '" + localResources.rc + "' has no Purchase Price", row, PPColumn, true);
									}
									else
									{
										if (!costCat.ValidateCCCode(localResources.cc))
											GenerateErrorRecord(localResources.td, "Resource '" + localResources.rc + "' has Invalid 'CC'", row, localResources.td.cp.CCColumn, true);
										else
										{
											double ex = currencies.GetExchangeRate(cCode);
											// A zero exchange rate leaves the existing EX RATE
											// cell unchanged.
											if (ex != 0) localResources.td.SetCell(ex + "", row, ExRateColumn);
										}
									}
								}
							}
							
							if (row + 1 >= localResources.td.tableData.size()) break;
						}
					}
					
					// Currency validation errors stop the recalculation before the resource
					// library is recalculated or saved.
					if (errorsExist)
					{
						LMessage.Inform("Errors exist VALIDATING Resources<br>and must be corrected first<br>before completeing the Project Recalculation");
						return(result);
					}
				}
				
				Notify("Recalcing Resource Library");
				
				// The resource library is recalculated and saved before any sub-library or
				// section, so those read the updated rates. All sections are then tagged again so
				// each one is recalculated.
				if (doRerate || localResources.td.btd.dataAlteredFlag || recalcMonitor.GetNextTag() == 5)
				{
					recalcMonitor.RemoveAllTags(true);
					localResources.Recalculate(false, false);
					localResources.Save();
					recalcMonitor.TagAllSections();
					GUI_2.SetText(statusPanel, "");
					GUI_2.SetText(status1Panel, "");
				}
				
				if (errorsExist)
				{
					LMessage.Inform(frame, "Resource Library contains errors and must be corrected first<br>before completeing the Project Recalculation");
					return(result);
				}
				
				Worksheet wust;
				// The first entry of the list is skipped. Sub-library files are named from entries
				// 1 onward.
				for (mem=0; mem < libs.length - 1; mem++)
				{
					String filename = SetProjectFileName("Resources_" + libs[mem + 1]);
					
					if (FileUtilities_2.FileExists(filename))
					{
						try
						{
							Notify("Recalcing Sub Libraries");
							wust = new Worksheet(thisProject, new TableData(filename, true), null, -1, -1);
							SubNotify(FileUtilities_2.GetPathFilename(filename));
							wust.Recalculate(); // Recalculate sublib
							wust.Close();
							calculated = calculated + FileUtilities_2.GetFileSize(filename);
						}
						catch (Exception e)
						{
							// A sub-library that fails to open or recalculate is deleted, and the
							// loop moves on to the next one.
							LMessage.Inform(frame, String.format("SubLibrary '%s' is corrupt and cannot be opened<br>It will be deleted as a precaution", FileUtilities_2.GetFilename(filename)));
							FileUtilities_2.DeleteFile(filename);
						}
					}
				}
				wust = null;
				Utilities.CollectGarbage();
				
				calculated = calculated + FileUtilities_2.GetFileSize(localResources.td.dataFilename);
				
				Notify("Recalcing Estimate Sections");
				//
				while (true)
				{
					// In background mode the monitor tags sections as 101 plus the zero-based
					// section index, so tag 103 gives epno 2, the third section. A negative result
					// means no tags remain and ends the loop. Without background mode epno counts
					// up from -1 through every row of fmt.
					if (Global.preferences.enableBackgroundRecalculations)
						epno = recalcMonitor.GetNextTag() - 101;
					else if (++epno >= fmt.tableData.size())
						break;
					if (epno < 0 || Constants.status.abortFlag) break;
					
					try
					{
						// Section files are numbered from 1 while epno is zero-based. A section
						// with no worksheet file gets a cost of zero rather than a recalculation.
						if (EWSExists(epno + 1))
							RecalculateSection(epno);
						else
							thisProject.elementCostTable.UpdateElementCost(epno + 1, 0);
						
						// The tag is removed only after the section succeeds. A section that
						// throws keeps its tag.
						recalcMonitor.RemoveTag(101 + epno);
					}
					catch (Exception te)
					{
						VJClient.ExceptionError(te);
					}
				}
				
				Notify("Recalcing Section List");
				SectionListTable ltable = new SectionListTable(this);
				ltable.tableModel.Recalculate(); // Calc the element list
				fmt.Save(); // and save it
				
				Notify("Updating Project Window");
				elementCostTable.Reset();
				editSectionList.table.repaint();
				editSectionList.ShowColumnTotals();
				ShowProjectCost();
				
				// updateParent was turned off for the whole run and is turned back on only when
				// the run succeeds.
				updateParent = true;
				result = true;
			}
			else
				BusyMessage();
		}
		catch (Exception e)
		{
			VJClient.ExceptionError("Project Recalc", e);
		}
		
		finally
		{
			UnLockProject();
			busyFlag = false;
			doRerate = false;
			alteredFlag = false;
			Constants.status.abortFlag = false;
			Utilities.CollectGarbage();
			rerateFlag = false;
			Global.checkForNewResources = false;
			frame.setEnabled(true);
			
			// The early returns on resource errors leave result false, so the user sees this
			// message as well as the error message.
			if (!result) LMessage.Inform(frame, "Project Recalculation did not complete for some reason");
			
			recalcMonitor.Activate(true);
			
			EndNotify();
			checkCompletedStatus = true;
			
			return(result);
		}
	}
	
	//-----------------------------------------------------------------------------
	//
	public boolean RecalculateSection(int elno)
	{
		Worksheet	ws;
		
		try
		{
			ws = new Worksheet(this, Constants.ews_fl, elno + 1, new TableData(ElementFileName(elno + 1), true), null, -1, -1);
			
			// A subtotal row must not have a worksheet behind it. Such a section gets a fatal
			// error record and is not recalculated.
			if (fmt.SubTotalType(elno) > -1)
			{
				String mess = "Subtotal for Section '" + ElementCode(elno + 1) + "' contains a Worksheet behind";
				GenerateErrorRecord(fmt, mess, elno, 0, true);
				return(false);
			}
			
			SubNotify(ElementCode(elno + 1) + " - " + ElementName(elno + 1));
			// Marking the data as altered makes the worksheet recalculate even when nothing in it
			// has changed.
			ws.SetDataAsAltered(); // Enforce recalc
			ws.Recalculate(); // Recalc Section
			ws.CalculateColumnTotal(ws.td.ValueColumn());
			thisProject.elementCostTable.UpdateElementCost(elno + 1, ws.CalculateColumnTotal(ws.td.ValueColumn()));
			ws.Close();
			ws = null;
		}
		catch (Exception e)
		{
			VJClient.ExceptionError("Recalculating Estimate Section '" + ElementName(elno + 1) + "' failed", e, true);
			return(false);
		}
		
		finally
		{
			ws = null;
		}
		
		return(true);
	}
	
	//==============================================================================================================================================================================
	//
	// PROJECT ROUNDING METHODS
	
	public double Round(double cost, TableData td, int col)
	{
		if (td == null || col < 0) return(cost);
		return(Convert.Round(cost, GetPrecision(td, col), td.RoundUp(col)));
	}
	
	//==========================================================================================================================
	
	public double RoundedCost(double cost)
	{
		return(Convert.Round(cost, precisions.cost, false));
	}
	
	public double RoundedRate(double rate)
	{
		return(Convert.Round(rate, precisions.rate, false));
	}
	
	public double RoundedQty(String unit, double qty)
	{
		return(RoundedQty(unit, qty, precisions.quant));
	}
	
	public double RoundedQty(String unit, double qty, int prec)
	{
		// Quantities in unit "t" always keep at least 2 decimals. With prec 0, 1.234 is rounded to
		// 2 places instead of 0. The comparison ignores case, and a null unit throws.
		if (unit.equalsIgnoreCase("t")) prec = Math.max(2, prec);
		return(Convert.Round(qty, prec, true));
	}
	
	//==============================================================================================================================================================================
	//
	//
	// Save the completed status byte array
	//
	public void SaveCompletedStatus()
	{
		try
		{
			File f = new File(String.format("%sItemCosts/CompletedStatus", JOBDR));
			
			// The lock is attempted up to six times with a one-second sleep between attempts. The
			// file is written only while it is still above zero. A lock obtained on the sixth
			// attempt leaves it at 0, so nothing is written.
			int it = 5;
			while (!accessControl.LockFile(Constants.completedStatus_fl) && it-- > 0)
				Thread.sleep(1000);
			
			if (it > 0)
			{
				RandomAccessFile raf = new RandomAccessFile(f, "rw");
				// Writing starts at the beginning of the file and does not truncate it, so bytes
				// from an older, longer file stay after the new array.
				raf.write(completedStatus, 0, completedStatus.length);
				raf.close();
			}
			// Unlock is called even when the lock was never obtained. Any exception is discarded
			// silently.
			accessControl.UnLockFile(Constants.completedStatus_fl);
		}
		
		catch (Exception e) { }
	}
	
	//=========================================================================================================================
	
	public void SaveDefaults()
	{
		if (pageNoPrefix == null) pageNoPrefix = "";
		String filename = SetProjectFileName("DEFAULTS");
		ioFile data = new ioFile(filename);
		
		data.Create();
		if (data.OpenReadWrite())
			try
			{
				// The file is a positional list of lines. Any reader must use exactly this order,
				// so new values belong at the end.
				data.put_line(precisions.quant); // the file comprises a number of lines of text
				data.put_line(precisions.rate);
				data.put_line(precisions.cost);
				
				data.put_line(title);
				data.put_line(subTitle);
				data.put_line(location);
				data.put_line(bidCurrency);
				data.put_line(estimators);
				data.put_line(projectMeasureUnit);
				data.put_line(password);
				data.put_line(currencySymbol);
				data.put_line(ccList);
				data.put_line(ccNames);
				data.put_line(masterUpdateFlag);
				
				int ct;
				
				// The number of markup lines depends on ccNumber. Every value after this loop
				// moves if ccNumber changes.
				for (ct=0; ct < ccNumber; ct++)
					data.put_line(ccMarkup[ct]);
				
				data.put_line(passesDuringRerate);
				data.put_line(doBackupFlag);
				
				data.put_line(displaySectionTotalsFlag);
				data.put_line(jobNumber);
				data.put_line(costBaseDate);
				data.put_line(sectionsTitle);
				data.put_line(useSubcategoryMarkups);
				data.put_line(excludeEnhancedLines);
				data.put_line(excludeEnhancedSummaryDetails);
				data.put_line(initiallyShowRCListPanel);
				data.put_line(displayDetailsFlag);
				// projectMeasureUnit is written a second time here. Both positions are part of the
				// layout.
				data.put_line(projectMeasureUnit);
				data.put_line(gfa);
				
				data.put_font(font.general);
				data.put_font(font.ews);
				data.put_font(font.rcf);
				data.put_font(font.qwus);
				data.put_font(font.rwus);
				data.put_font(font.cwus);
				data.put_font(font.alter);
				data.put_font(font.heading);
				data.put_font(font.other);
				
				data.put_color(colour.general);
				data.put_color(colour.ews);
				data.put_color(colour.rcf);
				data.put_color(colour.qwus);
				data.put_color(colour.rwus);
				data.put_color(colour.cwus);
				data.put_color(colour.range);
				data.put_color(colour.heading);
				data.put_color(colour.wusCell);
				
				data.put_line(includeSubTotals);
				data.put_line(includeJobCode);
				data.put_line(includePrintedLines);
				data.put_line(includeCompanyName);
				
				data.put_line(pageNoPrefix);
				data.put_line(consecutivePageNoStart);
				
				data.put_line(excludeRates);
				data.put_line(excludeQuantities);
				data.put_line(excludeCollectionTotals);
				data.put_line(includeIOItemReferences);
				data.put_line(insertBQReferences);
				data.put_line(includeColumnHeadings);
				
				// The vetting slot always holds one font and one colour, falling back to the
				// general ones, so the positions after it do not shift.
				if (font.vetting == null)
				{
					data.put_font(font.general);
					data.put_color(colour.general);
				}
				else
				{
					data.put_font(font.vetting);
					data.put_color(colour.vetting);
				}
				
				data.put_line(alteredFlag);
				
				data.put_line(colour.generalValueText);
				data.put_line(colour.ewsValueText);
				data.put_line(colour.rcfValueText);
				data.put_line(colour.qwusValueText);
				data.put_line(colour.rwusValueText);
				data.put_line(colour.cwusValueText);
				data.put_line(colour.vettingValueText);
				
				data.put_line(useManualReferences);
				data.put_line(doRerate);
				data.put_line(excludeSummaryNotes);
				data.put_line(wusPassword);
				data.put_line(useCCDistributions);
				for (ct=0; ct < ccNumber; ct++)
					data.put_line(includeCCDistributions[ct]);
				
				data.put_line(applyBillItemOHFlag);
				data.put_line(excludeMhrsColumn);
				data.put_line(excludeBackupsFromBackup);
				data.put_line(excludeDocumentsFromBackup);
				data.put_line(excludeDrawingsFromBackup);
				
				data.put_line(maximumCollectionLevel);
				data.put_line(collectDistributions);
				data.put_line(printOptions.includeMarkups);
				data.put_line(printOptions.includeCCBreakdowns);
				data.put_line(excludePrintedBlankLines);
				
				data.put_line(syncProject);
				data.put_line(syncBackupFolder);
				data.put_line(assignColumnName);
				data.put_line(ccOHProrataToCC);
				
				// Exactly 20 percentages are written, matching the fixed size of ccOHPerc,
				// regardless of ccNumber.
				for (ct=0; ct < 20; ct++)
					data.put_line(ccOHPerc[ct]);
				
				data.put_line(includeVettingFlag);
				// The lock user name is stored encrypted. Everything else in this file is plain
				// text.
				data.put_line(Cryptic.Encrypt(lockUser));
				
				data.put_line(printedAccountName);
				data.put_line(printAccountName);
				
				data.put_line(ohColumnName);
			}
			
			catch (Exception e) { }
			
			finally
			{
				data.close();
			}
		
		SetProjectFlag(Global.collect_distributions_flag, true, 0, 0);
		defaultsChanged = false;
	}
	
	//=========================================================================================================================
	//
	// Save the Errorlist that was generated
	//
	public boolean SaveErrorRecords()
	{
		try
		{
			// With no errors the file is deleted, so errors from an earlier run are not reloaded.
			// When errors exist the file holds the count, the flag and then the record list, in
			// that order.
			if (errorsExist)
			{
				ObjectFile of = new ObjectFile(JOBDR + "ErrorRecords", true);
				of.WriteInt(fatalErrorNumber);
				of.WriteBoolean(errorsExist);
				of.Write(errorRecords);
				of.Close();
			}
			else
				FileUtilities_2.DeleteFile(JOBDR + "ErrorRecords");
		}
		
		catch (Exception e)
		{
			VJClient.ExceptionError(e);
			return(false);
		}
		
		return(true);
	}
	
	//=========================================================================================================================
	//
	// Save the ItemCosts file
	//
	public boolean SaveItemCosts() throws IOException
	{
		try
		{
			// The layout is the overhead factor, then the line assignments, the section
			// assignments, the manhour factor and the distribution factor. Readers must follow
			// this order.
			ObjectFile of = new ObjectFile(String.format("%sItemCosts/ProjectItemCosts", JOBDR));
			of.Open(true);
			of.WriteDouble(ohFactor);
			ba.Write(of); // the line assignments
			da.Write(of); // and the section assignments
			of.WriteDouble(ohMhrsFactor);
			of.WriteDouble(ccDistributionFactor);
			of.Close();
		}
		catch (Exception e) { return(false); }
		
		return(true);
	}
}
