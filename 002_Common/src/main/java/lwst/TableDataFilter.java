package lwst;

public class TableDataFilter
{
}
