package lwst;

public class Undo
{
}
