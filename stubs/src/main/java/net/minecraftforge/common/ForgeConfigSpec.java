// Stand-in for Forge: a config layout with defaults, read from and written back to a TOML file through night-config.
package net.minecraftforge.common;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

public class ForgeConfigSpec {
	private final List<ConfigValue<?>> values;

	private ForgeConfigSpec(List<ConfigValue<?>> values) {
		this.values = List.copyOf(values);
	}

	/**
	 * Reads the file when it exists, puts back the default of each value that is missing or of the
	 * wrong type, drops list entries that fail their validator, and saves the corrected file.
	 */
	public void load(Path file) {
		CommentedConfig config = new TomlParser().parse(file, FileNotFoundAction.READ_NOTHING);

		for (ConfigValue<?> value : this.values)
			value.load(config);

		new TomlWriter().write(config, file, WritingMode.REPLACE);
	}

	public static class ConfigValue<T> {
		private final List<String> path;
		private final String comment;
		private final T defaultValue;
		private final Predicate<Object> elementValidator;
		private T value;

		ConfigValue(List<String> path, String comment, T defaultValue, Predicate<Object> elementValidator) {
			this.path = path;
			this.comment = comment;
			this.defaultValue = defaultValue;
			this.value = defaultValue;
			this.elementValidator = elementValidator;
		}

		/**
		 * Before load runs, this stub returns the default, while Forge throws
		 * IllegalStateException when a value is read before its config is loaded.
		 */
		public T get() {
			return this.value;
		}

		@SuppressWarnings("unchecked")
		private void load(CommentedConfig config) {
			Object read = config.get(this.path);

			if (this.elementValidator == null)
				this.value = read instanceof Boolean ? (T) read : this.defaultValue;
			else
				this.value = read instanceof List<?> list ? (T) list.stream().filter(this.elementValidator).toList() : this.defaultValue;

			config.set(this.path, this.value);
			config.setComment(this.path, this.comment);
		}
	}

	public static class BooleanValue extends ConfigValue<Boolean> {
		BooleanValue(List<String> path, String comment, Boolean defaultValue) {
			super(path, comment, defaultValue, null);
		}
	}

	public static class Builder {
		private final List<String> section = new ArrayList<>();
		private final List<ConfigValue<?>> values = new ArrayList<>();
		private String comment;

		public Builder push(String name) {
			this.section.add(name);
			return this;
		}

		public Builder pop() {
			// Popping more than was pushed throws IndexOutOfBoundsException in this stub, while
			// Forge throws IllegalArgumentException.
			this.section.remove(this.section.size() - 1);
			return this;
		}

		public Builder comment(String... lines) {
			this.comment = " " + String.join("\n ", lines);
			return this;
		}

		public BooleanValue define(String name, boolean defaultValue) {
			return add(new BooleanValue(path(name), this.comment, defaultValue));
		}

		public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
			return add(new ConfigValue<>(path(name), this.comment, defaultValue, elementValidator));
		}

		public ForgeConfigSpec build() {
			return new ForgeConfigSpec(this.values);
		}

		private List<String> path(String name) {
			List<String> path = new ArrayList<>(this.section);
			path.add(name);
			return path;
		}

		private <V extends ConfigValue<?>> V add(V value) {
			this.values.add(value);
			this.comment = null;
			return value;
		}
	}
}
