/*
 * A named command line the service runs against a license manager port, such as its status query.
 */
package project.configXml;

public class Command {
    private String name;
    private String commandLine;

    public Command() {
    }

    public Command(String name, String commandLine) {
        this.name = name;
        this.commandLine = commandLine;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCommandLine() {
        return commandLine;
    }

    public void setCommandLine(String commandLine) {
        this.commandLine = commandLine;
    }

    @Override
    public String toString() {
        return name;
    }
}
