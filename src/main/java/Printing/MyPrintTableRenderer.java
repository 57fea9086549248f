package Printing;

import Common.Constants;
import Common.Convert;

import Miscellaneous.PrintCell;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class MyPrintTableRenderer extends JTextPane implements TableCellRenderer {
	int alignment;
	int precision;
	boolean underline;
	boolean bold;
	boolean italic;
	SimpleAttributeSet styleAttributes=new SimpleAttributeSet();
	PrintDocument printDocument;

	MyPrintTableRenderer(PrintDocument d) {
		super();
		printDocument=d;
	}

	/**
	 * returns a component that has been configured to display the specified
	 * value.
	 * @param table the JTable.
	 * @param value the value to assign to the cell at.
	 * @param isSelected true if cell is selected.
	 * @param hasFocus true if cell has focus.
	 * @param row the row of the cell to render.
	 * @param column the column of the cell to render.
	 * @return this renderer.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value,
												   boolean isSelected, boolean hasFocus, int row, int column) {
		SetText(value,table.getCellRect(row,column,false).width);
		setFont(table.getFont());
		return this;
	}

	/**
	 * Sets the text into the pane and positions it according to the selected alignment.
	 * @param value the value to assign to the cell to be rendered.
	 * @param width the width of the cell.
	 */
	public void SetText(Object value,int width) {
		if (value==null)
			value="";
		if (value.getClass()==PrintCell.class) {
			PrintCell cell=(PrintCell)value;
			Font f=cell.f;
			int fontHeight;
			// cell attributes
			if (cell.height > 0)
				fontHeight=cell.height;
			else
				fontHeight=f.getSize();
			f=new Font(f.getName(),cell.style,fontHeight);
			setBackground(cell.bgd);
			setForeground(cell.fgd);
			setBorder(cell.b);
			setFont(f);

			alignment = cell.justification;
			// Codes 0 and 3 both align left, 1 aligns right, and anything else is centered.
			switch(alignment) {
				case 0:
					StyleConstants.setAlignment(styleAttributes,StyleConstants.ALIGN_LEFT);
					break;
				case 1:
					StyleConstants.setAlignment(styleAttributes,StyleConstants.ALIGN_RIGHT);
					break;
				case 3:
					StyleConstants.setAlignment(styleAttributes,StyleConstants.ALIGN_LEFT);
					break;

				default:
					StyleConstants.setAlignment(styleAttributes,StyleConstants.ALIGN_CENTER);
					break;
			}
			setText(cell.text);
			setParagraphAttributes(styleAttributes,false);
		}
		else {
			// Any value that is neither null nor a PrintCell must be a String, or this cast throws
			// ClassCastException.
			String s = ((String)value).replace("\n","");
			int attrib,offset=0;
			int precision = -1;

			if (s == null)
				s = "";
			italic=false;
			underline=false;
			bold=false;
			alignment = Constants.leftAttribute;

			// leading control characters carry the style, alignment and precision
			if (s.length() > 0) {
				// The first character counts as a style flag only when below 9. Subtract one, then
				// bits 1, 2 and 4 mean underline, bold and italic; for example char 4 gives 3, so
				// underline and bold.
				attrib = (int)s.charAt(0);
				if (attrib < 9) {
					attrib--;
					if((attrib&1) != 0)
						underline=true;
					if((attrib&2) != 0)
						bold=true;
					if((attrib&4) != 0)
						italic=true;
					offset++;
				}
				if (s.length() > 1) {
					attrib = (int)s.charAt(1);
					// The second character is an alignment code only when below 4, and it is read
					// whether or not the first character was a flag.
					if (attrib < 4) {
						alignment = attrib;
						offset++;
					}
					if (s.length() > 2) {
						attrib = (int)s.charAt(2);
						if (attrib < 9) {
							// A third character below 9 sets the decimal places; for example char
							// 3 rounds the rest of the text to 2 places.
							precision = attrib - 1;
							offset++;
						}
					}
				}
				// Remove only the characters that were accepted as control codes; the remaining
				// text is what is shown.
				s = s.substring(offset);
				if (precision != -1)
					s = Convert.DoubleToString(Convert.Round(Convert.StringToDouble(s),precision,true));

				switch(alignment) {
					case 0:
						StyleConstants.setAlignment(styleAttributes,StyleConstants.ALIGN_LEFT);
						break;
					case 1:
						StyleConstants.setAlignment(styleAttributes,StyleConstants.ALIGN_RIGHT);
						break;
					case 3:
						StyleConstants.setAlignment(styleAttributes,StyleConstants.ALIGN_LEFT);
						break;

					default:
						StyleConstants.setAlignment(styleAttributes,StyleConstants.ALIGN_CENTER);
						break;
				}

				// The style flags are reset above for each value, so a cell never inherits bold,
				// italic or underline from the previous cell.
				StyleConstants.setBold(styleAttributes,bold);
				StyleConstants.setItalic(styleAttributes,italic);
				StyleConstants.setUnderline(styleAttributes,underline);
			}
			// Paragraph attributes are applied before the text is set, so the new text is laid out
			// with this cell's alignment.
			setParagraphAttributes(styleAttributes,false);
			setText(s);
		}
	}
}
