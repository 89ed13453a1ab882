/*
 * Wraps a DOM element as a configuration element whose attribute values and text content pass
 * through placeholder resolution before being returned. Text containing a brace-delimited
 * expression goes to the dynamic parameter parser together with the shared
 * ParameterExpressionFactory and this element's context string, so the same XML can yield
 * different values per context. Child lookups build new wrappers around matching child elements
 * and skip any whose resolved enabled attribute is not true.
 */
package emds.epi.impl.configuration;

import emds.epi.decl.exceptions.ConfigurationException;
import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.server.baseservices.ConfigurationElement;
import emds.epi.impl.util.XMLHelper;
import emds.util.DynamicParameterParser;
import emds.util.LocalizedStringRepository;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class ParameterBasedConfigElement implements ConfigurationElement{

	static final String START_LITERAL = "{";
	static final String END_LITERAL = "}";
	static final String DEFAULT_CONTEXT = "";
	static final String CONTEXT_SEPARATOR = ".";
	private Element element;
	/**
	 * Context string handed to expression evaluation, where property references replace %% with
	 * it; empty for the one-argument constructor.
	 */
	private String context;

	public ParameterBasedConfigElement( Element el ) {
		element = el;
		context = DEFAULT_CONTEXT;
	}

	public ParameterBasedConfigElement( Element el, String context ) {
		element = el;
		if (this.context != null && this.context.length() > 0) {
			this.context = this.context + CONTEXT_SEPARATOR + context;
		} else {
			this.context = context;
		}
	}

	protected ParameterBasedConfigElement createChildElement( Element child ) {
		return  new ParameterBasedConfigElement(child, context);
	}

	protected ParameterBasedConfigElement createChildElement( Element child, String contextStr ) {
		return  new ParameterBasedConfigElement(child, contextStr);
	}


	public void setContext(String context) {
		this.context = context;
	}

	@Override
	public String getName() {
		return  element.getTagName();
	}

	@Override
	public boolean hasAttribute(String attribute) {
		return element.hasAttribute(attribute);
	}

	@Override
	public String getAttribute(String attribute) throws ConfigurationException {
		return resolveValue(element.getAttribute(attribute));
	}

	@Override
	public String getAttribute(String attribute, String defaultValue) throws ConfigurationException {
		// An attribute that is absent, or present but resolving to null or empty, falls back to
		// the default.
		if (!element.hasAttribute(attribute)) {
			return defaultValue;
		}
		String value = resolveValue(element.getAttribute(attribute));
		if (value == null || value.length() == 0) {
			return defaultValue;
		}

		return value;
	}

	@Override
	public String getContent() throws ConfigurationException {
		return resolveValue(XMLHelper.getTextContent(element));
	}

	@Override
	public ConfigurationElement getChild(String children) throws ConfigurationException {
		// Returns the first enabled match only, skipping disabled earlier siblings; the child
		// inherits this element's context, and null means none qualified.
		for (Element child = XMLHelper.getFirstChildElement(this.element, children); child != null;
				child=XMLHelper.getNextSiblingElement(child, children)) {
			ParameterBasedConfigElement element = createChildElement(child, context);
			if (element.isEnabled()) {
				return element;
			}
		}

		return null;
	}

	@Override
	public String getChildContent(String child) throws ConfigurationException {
		ConfigurationElement childElement = getChild(child);
		return childElement != null ? childElement.getContent() : null;
	}

	@Override
	public Iterable<ConfigurationElement> getChildElements(String children) throws ConfigurationException {
		List<ConfigurationElement> data = new ArrayList<ConfigurationElement>();
		for (Element child = XMLHelper.getFirstChildElement(this.element, children); child != null;
				child=XMLHelper.getNextSiblingElement(child, children)) {
			ParameterBasedConfigElement element = createChildElement(child);
			// A context attribute yields one enabled child per non-empty comma-separated token, each
			// with that token as its context, e.g. "a,,b" gives two children.
			if (element.hasAttribute("context")) {
				String[] contextTokens = element.getAttribute("context").split(",");
				for (String contextToken : contextTokens) {
					if (contextToken.length() > 0) {
						ParameterBasedConfigElement contextElement = createChildElement(child, contextToken);
						if (contextElement.isEnabled()) {
							data.add(contextElement);
						}
					}
				}
			} else if (element.isEnabled()) {
				data.add(element);
			}
		}

		return data;
	}

	/**
	 * An absent enabled attribute means enabled; otherwise the resolved value must equal true
	 * ignoring case, so a placeholder can switch an element on or off and any other text, e.g.
	 * yes, disables it.
	 */
	public  boolean isEnabled() throws ConfigurationException {
		if (hasAttribute("enabled")) {
			String state = getAttribute("enabled");
			if (state == null) {
				return false;
			} else {
				return state.equalsIgnoreCase("true");
			}
		}

		return true;
	}

	/**
	 * Cheap pre-check before parsing: needs a '{' and a first '}' more than two positions after
	 * it, so {ab} qualifies (0 and 3) while {a} (0 and 2) does not and is returned literally.
	 */
	private boolean isProperty(String content) {

		int startIndex = content.indexOf('{');
		if (startIndex >= 0) {
			int endIndex = content.indexOf('}');
			return endIndex > startIndex+2;
		}
		return false;
	}

	/**
	 * Null passes through, text without a placeholder is returned as is, and an evaluation failure
	 * is rethrown as a ConfigurationException whose localized message carries the original text.
	 */
	protected String resolveValue(String content) throws ConfigurationException {

		if (content == null) {
			return content;
		}

		if (isProperty(content)) {
			try {
				return DynamicParameterParser.evaluateExpression(START_LITERAL, END_LITERAL, content, ParameterExpressionFactory.FACTORY, context);
			} catch (EpiBaseException e) {
				String msgtext = LocalizedStringRepository.get("exception.failed_to_evaluate_parameter_value_{0}", content);
				throw new ConfigurationException(msgtext, e);
			}
		}
		return content;
	}

	@Override
	public String getStringRepresentation(){
		// Serializes the raw element, so placeholders appear unresolved.
		return XMLHelper.serialize(element, "UTF-8", false);
	}

}
