// Placeholder for the solution stage component library.
