package config;

/**
 * Created by the application at start-up; it holds no settings of its own.
 */
public class ConfigLoader {
}
