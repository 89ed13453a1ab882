/*
 * Tests the settings service as loaded through the registry from an inline services XML, whose
 * template is read from the test classes folder, along with how another service's attributes
 * resolve references against those settings. Each test loads a fresh registry first, so updates in
 * one test do not depend on another.
 */
package emds.epi.impl.configuration;

import static org.junit.jupiter.api.Assertions.*;

import emds.epi.decl.exceptions.ConfigurationException;
import emds.epi.decl.server.baseservices.ConfigurationElement;
import emds.epi.decl.server.baseservices.EnvironmentSettingValues;
import emds.epi.decl.server.baseservices.EnvironmentSettingsService;
import emds.epi.decl.server.baseservices.ServiceRegistry;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EnvironmentSettingsServiceImplTest {

	/**
	 * The attributes of Configured show the reference forms: a plain name, a name with a ":"
	 * default, an index in brackets, a "#" comparison, and a setting whose resolved value uses the
	 * env.base property.
	 */
	static final String SERVICES = """
			<services>
				<service name="EnvironmentSettingsService" class="emds.epi.impl.configuration.EnvironmentSettingsServiceImpl">
					<template>{basepath}/test-classes/environment.xml</template>
				</service>
				<service name="Configured" class="emds.epi.impl.configuration.RecordingService"
						plain="{queue.maxDelayTime}" fallback="{queue.missing:7}" indexed="{hosts[1]}" required="{mode#live}"
						derived="{queue.url}"/>
			</services>
			""";

	EnvironmentSettingsService service;

	@BeforeEach
	void load() throws Exception {
		// Read while queue.url is resolved, so it must be set before the services load.
		System.setProperty("env.base", "http://node");
		new ServiceRegistryBase().loadServices(new ByteArrayInputStream(SERVICES.getBytes(StandardCharsets.UTF_8)));
		service = ServiceRegistry.getServiceInstance(EnvironmentSettingsService.NAME, EnvironmentSettingsService.class);
	}

	@Test
	void configurationReferencesResolveThroughTheSettings() throws Exception {
		// RecordingService stores each configuration element under its service name as it loads.
		ConfigurationElement config = RecordingService.CONFIGS.get("Configured");

		assertEquals("100", config.getAttribute("plain"));
		assertEquals("7", config.getAttribute("fallback"));
		assertEquals("beta", config.getAttribute("indexed"));
		// "#live" is expected to give "true" against the setting LIVE, so the comparison ignores
		// letter case.
		assertEquals("true", config.getAttribute("required"));
		assertEquals("http://node/queue", config.getAttribute("derived"));
	}

	@Test
	void valuesGroupsAndTypes() throws Exception {
		// "/mode" finds the top-level setting mode; a missing name gives null instead of an error.
		assertEquals("LIVE", service.getParameterValue("/mode"));
		assertNull(service.getParameterValue("missing"));
		assertEquals("d", service.getParameterValueWithDefault("missing", "d"));
		assertEquals(100, service.getIntParameterValueWithDefault("queue.maxDelayTime", 5));
		assertEquals(5, service.getIntParameterValueWithDefault("missing", 5));
		// count is expected to hold text that is not a number, so the long lookup throws instead
		// of using the default.
		assertThrows(ConfigurationException.class, () -> service.getLongParameterValueWithDefault("count", 5L));

		// Only timers is a named group; queue.maxDelayTime has dots but no slash, so it is
		// top-level and containsGroup("queue") is false.
		assertEquals(List.of("timers"), service.getAllGroupNames());
		assertEquals(Map.of("retry", "5M", "restart", "1H"), service.getGroup("timers"));
		assertFalse(service.containsGroup("queue"));
		// Index 1 relies on restart following retry in the template, as the map keeps insertion
		// order.
		assertEquals("timers/restart", service.getValuesForGroup("timers").get(1).getFullName());
		assertEquals("time", service.getParameterType("timers/retry"));
		assertFalse(service.isParameterRuntimeModifiable("timers/restart"));
		assertThrows(ConfigurationException.class, () -> service.isParameterModifiable("missing"));
	}

	@Test
	void updatesFollowTheModifiability() throws Exception {
		List<Map<String, String>> heard = new ArrayList<Map<String, String>>();
		// heard::add serves as the listener, recording each map it receives.
		service.registerListener(heard::add);
		Map<String, String> update = new LinkedHashMap<String, String>();
		update.put("timers/retry", "2S");
		update.put("timers/restart", "3H");
		update.put("created", "{mode}");

		// retry is runtime modifiable and created is new, so both change now; restart is only
		// modifiable and stays out of the result.
		assertEquals(List.of("timers/retry", "/created"), service.updateParameters(update));
		// One listener call carries both changes, and the new setting's value "{mode}" is reported
		// resolved as LIVE.
		assertEquals(List.of(Map.of("timers/retry", "2S", "/created", "LIVE")), heard);
		assertEquals("1H", service.getParameterValue("timers/restart"));
		EnvironmentSettingValues restart = service.getValuesForGroup("timers").get(1);
		assertEquals("3H", restart.getNextStartupValue());
		assertTrue(restart.isChangedForNextStartup());
		assertTrue(service.isParameterRuntimeModifiable("created"));

		// created is now runtime modifiable but mode is not modifiable at all, so the whole update
		// fails and neither value changes.
		Map<String, String> refused = new LinkedHashMap<String, String>();
		refused.put("created", "other");
		refused.put("mode", "x");
		assertThrows(ConfigurationException.class, () -> service.updateParameters(refused));
		assertEquals("LIVE", service.getParameterValue("created"));
		assertEquals("LIVE", service.getParameterValue("mode"));
	}

	@Test
	void millisecondsByUnit() throws Exception {
		String[] values = { "2Wd", "2W", "2D", "3H", "4M", "5S", "5X", "-1S" };
		// "2Wd" gives one day; "5X" does not fit the pattern and "-1S" is negative, so both fall
		// back to 42.
		int[] expected = { 86400000, 172800000, 172800000, 10800000, 240000, 5000, 42, 42 };
		for (int i = 0; i < values.length; i++) {
			service.updateParameters(Map.of("timers/retry", values[i]));
			assertEquals(expected[i], service.getMilliseconds("timers", "retry", "42"), values[i]);
		}
		assertEquals(42, service.getMilliseconds("timers", "missing", "42"));
	}
}
