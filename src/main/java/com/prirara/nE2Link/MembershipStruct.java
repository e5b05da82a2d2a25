/*
 * Stores component names grouped by membership type and then by catalog, keeping each catalog's
 * list free of repeats in insertion order; lookups for an absent type or catalog return empty
 * results instead of null.
 */
package com.prirara.nE2Link;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MembershipStruct {
	private final Map<BMembershipEnum, Map<String, List<String>>> data = new HashMap<>();

	public void addComponent(BMembershipEnum type, String catalog, String component) {
		// Creates the inner map and catalog list on first use, so the lookup below always finds a
		// list.
		data.computeIfAbsent(type, t -> new HashMap<>()).computeIfAbsent(catalog, c -> new ArrayList<>());
		List<String> list = data.get(type).get(catalog);
		// This is a linear scan, so adding the same name twice keeps only one entry.
		if(!list.contains(component))
			list.add(component);
	}

	public Set<String> getCatalogs(BMembershipEnum type) {
		return data.getOrDefault(type, Collections.emptyMap()).keySet();
	}

	public List<String> getComponents(BMembershipEnum type, String catalog) {
		return data.getOrDefault(type, Collections.emptyMap()).getOrDefault(catalog, Collections.emptyList());
	}
}
