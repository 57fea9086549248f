package lwst;

public class TableData
{
}
