package lwst;

public class TableList
{
}
