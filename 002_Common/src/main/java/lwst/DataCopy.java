package lwst;

public class DataCopy
{
}
