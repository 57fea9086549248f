package lwst;

public class BasicTableData
{
}
