/*
 * Each test class implements startTesting, which TestRunner calls with itself.
 */
package test;

public interface BaseClass
{
    public void startTesting(TestRunner tr);
}
