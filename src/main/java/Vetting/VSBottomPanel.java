package Vetting;

import Panels.WSBottomPanel;

import lwst.LTable;

/**
 * Bottom panel of a vetting sheet window: the worksheet progress and credit fields, with the WS
 * factor shown but not editable, since a vetting sheet passes no total up to a parent row.
 */
public class VSBottomPanel extends WSBottomPanel
{
	public VSBottomPanel(LTable lt, int height)
	{
		super(lt, height);
		// Not focusable, so tabbing skips the factor field.
		factorPanel.setEditable(false);
		factorPanel.setFocusable(false);
	}
}
