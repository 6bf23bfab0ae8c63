var greeting = "Hello";
