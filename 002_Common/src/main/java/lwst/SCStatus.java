package lwst;

public class SCStatus
{
}
