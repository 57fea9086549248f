package lwst;

public class ErrorList
{
}
