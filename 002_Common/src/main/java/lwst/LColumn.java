package lwst;

public class LColumn
{
}
