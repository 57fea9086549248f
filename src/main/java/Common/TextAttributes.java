/*
 * Parses a string carrying inline style markers from Constants and an optional backquote colour
 * code into flags plus plain text, and rebuilds marker-prefixed strings from those flags. SetUp is
 * the entry point: it resets every field, strips markers and unsupported characters, and leaves
 * the flags that the setters and converters then edit or read. ConvertAttributes turns the parsed
 * result into tag-style markup.
 */
package Common;

public class TextAttributes
  {
  public String text;
  public boolean bold, underline, italic, allignmentSet, precisionSet, backgroundSet;
  public boolean isColoured;
  /**
   * SetUp resets offset to 0; GetText and the rebuild methods read text from this index.
   */
  public int allignment, precision, offset, backgroundLevel;
  public int red, green, blue, pos;


  public void SetUp(String s)
    {
    text=s;
    red=green=blue=offset=0;
    precision=-1;
    isColoured=backgroundSet=precisionSet=allignmentSet=italic=underline=bold=false;
    allignment=Constants.left_justify;
    if((text==null)||(text.length()==0))
      {
      text="";
      return;
      }
    if(text.indexOf(Constants.uAttribute)>-1) // underline
      {
      text=text.replace(Constants.uAttribute, "");
      underline=true;
      }
    if(text.indexOf(Constants.bAttribute)>-1) // bold
      {
      text=text.replace(Constants.bAttribute, "");
      bold=true;
      }
    if(text.indexOf(Constants.iAttribute)>-1) // italic
      {
      text=text.replace(Constants.iAttribute, "");
      italic=true;
      }
    // Alignment markers are checked right, then centre, then left, so when several are present the
    // last one checked wins; all of them are removed.
    if(text.indexOf(Constants.rAttribute)>-1) // right justify
      {
      text=text.replace(Constants.rAttribute, "");
      allignment=Constants.right_justify;
      }
    if(text.indexOf(Constants.cAttribute)>-1) // center justify
      {
      text=text.replace(Constants.cAttribute, "");
      allignment=Constants.centre_justify;
      }
    if(text.indexOf(Constants.lAttribute)>-1) // left justify
      {
      text=text.replace(Constants.lAttribute, "");
      allignment=Constants.left_justify;
      }
    pos=text.lastIndexOf("`");
    // At least three characters must follow the last backquote: in "ab`xyz", pos 2 is below 6-3,
    // so red, green and blue take the codes of x, y and z.
    if((pos>-1)&&(pos<(text.length()-3)))  // colours:  red, green, blue are after charatcter
      {
      red=(int)text.charAt(pos+1);
      green=(int)text.charAt(pos+2);
      blue=(int)text.charAt(pos+3);
      isColoured=true;
      // replace removes every copy of the four-character code, not only the one at pos.
      text=text.replace(text.substring(pos, pos+4), "");
      }
    // This runs after colour parsing, so colour components may be any character value, while the
    // remaining text is cut down to printable codes 32 to 126.
    int attrib;
    for(int iii=0;iii<text.length();iii++)
      {
      attrib=(char)text.charAt(iii);
      if(attrib<9) // remove any unset attributes
        {
        String replace=String.valueOf((char)attrib);
        text=text.replace(replace, "");
        }
      if((attrib>8)&&(attrib<32)) // remove control codes
        {
        String replace=String.valueOf((char)attrib);
        text=text.replace(replace, "");
        }
      if(attrib>126)  // remove uniccode extended characters
        {
        String replace=String.valueOf((char)attrib);
        text=text.replace(replace, "");
        }
      }
    }

  public void SetAttributes()
    {
    // Left alignment adds no marker because it is the SetUp default; the colour code and
    // background level are not written back.
    text=GetAttributes()+text.substring(offset);
    }

  public String GetAttributes()
  {
  StringBuilder newText= new StringBuilder();
  if(underline) newText.append(Constants.uAttribute);
  if(bold) newText.append(Constants.bAttribute);
  if(italic) newText.append(Constants.iAttribute);
  if(allignment==Constants.right_justify) newText.append(Constants.rAttribute);
  if(allignment==Constants.centre_justify) newText.append(Constants.cAttribute);
  return newText.toString();
  }

  public String GetAttributedText()
    {
    return GetAttributes()+text.substring(offset);
    }

  public String GetColourAttributes()
  {
  // Uses the layout SetUp parses: a backquote followed by one character per component.
  if(isColoured) return "`"+(char)red+(char)green+(char)blue;
  else return "";
  };

  public String GetColourAttributes(int r, int g, int b)
  {
  return "`"+(char)r+(char)g+(char)b;
  };

  public String GetText()
    {
    return text.substring(offset);
    }

  public String GetText(String s)
    {
    SetUp(s);
    return text.substring(offset);
    }

  public void SetAllignment(int allign)
    {
    allignmentSet=true;
    allignment=allign;
    SetAttributes();
    }

  public String SetAllignment(String s, int allign)
    {
    SetUp(s);
    allignmentSet=true;
    allignment=allign;
    SetAttributes();
    return text;
    }

  public String ClearAllignment(String s)
    {
    SetUp(s);
    allignmentSet=false;
    allignment=Constants.left_justify;
    SetAttributes();
    return text;
    }

  public String ConvertAttributes(String s)
    {
    int c;
    StringBuilder cstring=new StringBuilder();
    SetUp(s);
    if(bold) cstring.append("<b>");
    if(italic) cstring.append("<i>");
    if(underline) cstring.append("<u>");
    // Alignment value 1 emits the r tag and 2 emits the c tag; any other value emits nothing.
    if(allignmentSet||(allignment!=Constants.left_justify))
      {
      switch (allignment)
        {
        case 1  : cstring.append("<r>");
           break;
        case 2  : cstring.append("<c>");
           break;
        }
      }
    for(int i=offset;i<text.length();i++)
      {
      c=(int)text.charAt(i);
      // Characters below 9 are inline style codes: the code minus 1 is a bit set (1 underline, 2
      // bold, 4 italic), and code 1 (no bits) first closes every open tag. Code 4 gives 3, which
      // opens underline and bold.
      if(c<9)
        {
        if(--c==0)
          {
          if(underline)
            {
            cstring.append("</u>"); underline=false;
            }
          if(bold)
            {
            cstring.append("</b>"); bold=false;
            }
          if(italic)
            {
            cstring.append("</i>"); italic=false;
            }
          }
        if((c&1)!=0){underline=true; cstring.append("<u>");}
        if((c&2)!=0){bold=true; cstring.append("<b>");}
        if((c&4)!=0){italic=true; cstring.append("<i>");}
        }
      else
        {
        cstring.append((char)c);
        }
      }
    return cstring.toString();
    }

  public void SetBold(boolean flag)
    {
    bold=flag;
    SetAttributes();
    }

  public String SetBold(String text, boolean flag)
    {
    // Returns the re-marked string without rewriting text, and the colour code is dropped.
    SetUp(text);
    bold=flag;
    return GetAttributedText();
    }

  public void SetUnderline(boolean flag)
    {
    underline=flag;
    SetAttributes();
    }

  public String SetUnderline(String text, boolean flag)
    {
    SetUp(text);
    underline=flag;
    return GetAttributedText();
    }

  public void SetItalic(boolean flag)
    {
    italic=flag;
    SetAttributes();
    }

  public String SetItalic(String text, boolean flag)
    {
    SetUp(text);
    italic=flag;
    return GetAttributedText();
    }

  /**
   * Records the level, but SetAttributes writes no background marker, so the returned text carries
   * only style and alignment markers.
   */
  public String SetBackground(String s, int level)
    {
    SetUp(s);
    backgroundLevel=level;
    backgroundSet=true;
    SetAttributes();
    return text;
    }
  }
