/*
 * Stand-in for the services that the host program hands to a connector: here, running a rule.
 * A rule is a BeanShell script whose path the application file gives as rule.<ruleName>; it runs
 * with the context's entries as variables, and its last value is the rule's result.
 */
package openconnector;

import java.io.FileReader;
import java.io.Reader;
import java.util.Map;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import branobex.object.Application;
import branobex.tools.GeneralException;

public class ConnectorServices {

    private Application application;

    public ConnectorServices(Application application) {
        this.application = application;
    }

    public Object runRule(String ruleName, Map<String, Object> context) throws GeneralException {
        Object path = application.getAttributeValue("rule." + ruleName);
        if (path == null) {
            throw new GeneralException("Rule not found: " + ruleName);
        }
        ScriptEngine engine = new ScriptEngineManager().getEngineByName("beanshell");
        if (context != null) {
            context.forEach(engine::put);
        }
        try (Reader script = new FileReader(path.toString())) {
            return engine.eval(script);
        } catch (Exception e) {
            throw new GeneralException("Rule " + ruleName + " failed: " + e.getMessage(), e);
        }
    }
}
