def run():
    print("scored")
