package lwst;

public class TableDisplayState
{
}
