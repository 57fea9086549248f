package lwst;

public class TableColumnParameters
{
}
