package lwst;

public class TableVariables
{
}
